package com.evnetia.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpsParserTest {

	@Test
	public void readsTheResolutionOfABaselineSps() {
		// NAL header, profile 66, flags, level 31, then sps id 0, log2_max_frame_num 0,
		// poc type 2, 1 ref frame, 80 x 45 macroblocks, frame_mbs_only, no cropping, no VUI.
		byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE4};
		SpsParser parser = new SpsParser(sps);
		assertEquals(1280, parser.getWidth());
		assertEquals(720, parser.getHeight());
	}

	@Test
	public void cropsAnInterlacedHighProfileSpsInFieldPairs() {
		// NAL header, profile 100, level 40, sps id 0, chroma 4:2:0, 8-bit, no scaling matrix,
		// poc type 0, 4 ref frames, 120 x 34 macroblock pairs, field coding (frame_mbs_only 0),
		// cropping bottom 2, no VUI. With field coding a crop unit is 4 lines: 1088 - 8 = 1080.
		byte[] sps = {0x67, 0x64, 0x00, 0x28, (byte) 0xAC, (byte) 0xD9, 0x40, 0x78, 0x04, 0x4F, (byte) 0xDA};
		SpsParser parser = new SpsParser(sps);
		assertEquals(1920, parser.getWidth());
		assertEquals(1080, parser.getHeight());
	}
}
