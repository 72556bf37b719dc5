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
}
