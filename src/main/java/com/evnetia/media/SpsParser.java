/*
 * Reads an H.264 sequence parameter set bit by bit to get the picture width and height. The
 * constructor parses immediately, and the getters return the stored results. Raw bits and
 * Exp-Golomb codes are read through one shared bit cursor, so every field must be consumed in
 * stream order, even when its value is unused. Any parse exception is logged, and the size stays
 * at its last assigned value.
 */
package com.evnetia.media;

/* Class which will parse and
 * extract video stream width and height
 * using the SPS of the stream
 */

public final class SpsParser {

	private byte []data = null;
	/**
	 * Number of bits consumed from the start of data. Bits are read most significant first.
	 */
	private int bitPosition = 0;
	private long width = 0;
	private long height = 0;
	
	public SpsParser(byte []data) {
		
		bitPosition = 0;
		this.data = data;
		parseSps();
	}
	
	public final int getWidth()
	{
		return ((int) width);
	}
	
	public final int getHeight()
	{
		return ((int) height);
	}
	
	private void parseSps()
	{
		try
		{
			/* ignore first byte */
			long f = readBits(8);
			long profile_idc = readBits(8);
			long constraint_set0_flag = readBits(1);
			long constraint_set1_flag = readBits(1);
			long constraint_set2_flag = readBits(1);
			long constraint_set3_flag = readBits(1);
			long constraint_set4_flag = readBits(1);
			// These 3 bits complete the third byte (8 + 8 + 5 + 3 = 24 bits), so level_idc starts
			// on a byte boundary.
			long forbidden_zero_bit = readBits(3);
			long level_idc = readBits(8);
		
			long seq_parameter_set_id = readGolomb(false);
		
			Logger.debug("Profile IDC = " + profile_idc + " level_idc = " + level_idc + " seq_parameter_set_id = " + seq_parameter_set_id);
			
			// Only these profiles carry chroma format, bit depths and optional scaling lists. For
			// other profiles, parsing moves straight to log2_max_frame_num_minus4.
			if(profile_idc == 100 || profile_idc == 110 ||
				profile_idc == 122 || profile_idc == 244 ||
				profile_idc == 44 || profile_idc == 83 ||
				profile_idc == 86 || profile_idc == 118 )
			{
				Logger.info("IF INSIDE");
				long chroma_format = readUnsignedGolomb();
				
				if(chroma_format == 3)
				{
					long residue_transform_flag = readBits(1);
				}
				long bit_depth_luma_minus8 = readUnsignedGolomb();
				long bit_depth_chroma_minus8 = readUnsignedGolomb();
				long qpprime_y_zero_transform_bypass_flag = readBits(1);
				long seq_scaling_matrix_present_flag = readBits(1);
				
				if(seq_scaling_matrix_present_flag != 0)
				{
					// There are 8 scaling-list flags, or 12 when chroma_format is 3.
					int c = ((chroma_format != 3) ? 8 : 12);
					for(int i = 0; i < c; i++)
					{
						long seq_scaling_list_present_flag = readBits(1);
						if(seq_scaling_list_present_flag != 0)
						{
							// skipBits(n) reads n unsigned Exp-Golomb codes rather than n raw
							// bits. Here that is 16 codes for the first six lists and 64 for the
							// rest.
							if(i < 6) skipBits(16);
							else skipBits(64);
						}
					}
				}
			}
			
			long log2_max_frame_num_minus4 = readUnsignedGolomb();
			long pic_order_cnt_type = readUnsignedGolomb();
		
			if(pic_order_cnt_type == 0)
			{
			  long log2_max_pic_order_cnt_lsb_minus4 = readUnsignedGolomb();
			}
			else if(pic_order_cnt_type == 1)
			{
				long delta_pic_order_always_zero_flag = readBits(1);
				long offset_for_non_ref_pic = readSignedGolomb();
				long offset_for_top_to_bottom_field = readSignedGolomb();
				long num_ref_frames_in_pic_order_cnt_cycle = readUnsignedGolomb();
				
				// Each offset is read only to move the cursor past it.
				for(int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; i++)
				{
					long offset_for_ref_frame = readSignedGolomb();
				}
			}
		
			long max_num_ref_frames = readUnsignedGolomb();
			long gaps_in_frame_num_value_allowed_flag = readBits(1);
			long pic_width_in_mbs_minus1 = readUnsignedGolomb();
			long pic_height_in_map_units_minus1 = readUnsignedGolomb();
			long frame_mbs_only_flag = readBits(1);
		
			if(frame_mbs_only_flag == 0)
			{
				long mb_adaptive_frame_field_flag = readBits(1);
			}
		
			long direct_8x8_inference_flag = readBits(1);
			long frame_cropping_flag = readBits(1);
			long frame_crop_left_offset = 0;
			long frame_crop_right_offset = 0;
			long frame_crop_top_offset = 0;
			long frame_crop_bottom_offset = 0;
			
			if(frame_cropping_flag != 0)
			{
				frame_crop_left_offset = readUnsignedGolomb();
				frame_crop_right_offset = readUnsignedGolomb();
				frame_crop_top_offset = readUnsignedGolomb();
				frame_crop_bottom_offset = readUnsignedGolomb();
			}
		
			long vui_parametrs_present_flag = readBits(1);
		
			// Each crop unit removes 2 pixels. Example: pic_width_in_mbs_minus1 119 with no
			// cropping gives 120 * 16 = 1920.
			width = ((pic_width_in_mbs_minus1 +1)*16) - frame_crop_left_offset*2 - frame_crop_right_offset*2;
			// Example: frame_mbs_only 1, height_minus1 67 and bottom crop 4 give 68*16 - 8 = 1080.
			// With field coding a vertical crop unit is 4 lines instead of 2.
			height = ((2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 +1) * 16) - ((2 - frame_mbs_only_flag) * 2 * (frame_crop_top_offset + frame_crop_bottom_offset));
			
			// Logged at error level, which passes the default INFO threshold.
			Logger.error("Video stream resolution " + width + " x " + height);
		}
		catch(Exception ex)
		{
			// Running past the end of data throws ArrayIndexOutOfBoundsException from readBit and
			// ends up here. Width and height are then left as they were, which is 0 if not yet
			// assigned.
			Logger.logException(ex);
		}
	}
	
	private long readGolomb(boolean findS) {
		
		int leadingZeroBits = 0;
		long b = 0;
		
		/* Count no of leading zeros */
		while ((b = readBit()) == 0 && leadingZeroBits < 32)
		{
		  leadingZeroBits++;
		}
		
		long base = (1 << leadingZeroBits) - 1;
		// Example: the bits 00101 give 2 leading zeros, base 3, and a suffix "01" of 1, so the
		// code number is 4.
		long data = base + readBits(leadingZeroBits);
		
		if(findS)
		{
		  // The signed mapping turns code numbers 1, 2, 3, 4 into 1, -1, 2, -2.
		  if ((data & 0x1) != 0)
			{
				/* odd number of data so its a positive */
				  data = (data + 1) / 2;
			}
			else
		   {
			   data = -(data / 2);
		   }
		}
		
		return data;
	}

	private long readUnsignedGolomb() {
		
		return readGolomb(false);
	}
	
	private long readSignedGolomb() {
		
		return readGolomb(true);
	}
	
	private long readBits(int num) 
	{
		long rbsp = 0;
		// Bits are shifted in most significant first. readBits(0) returns 0.
		for(int i = 0; i < num; i++)
			rbsp = (rbsp << 1)|readBit();
		
		return rbsp;
	}
	
	private long readBit()
	{
	  // Example: bitPosition 10 selects byte 1 and bit 5, counting from the least significant bit.
	  int B = bitPosition/8;
	  int b = 7 - (bitPosition%8);
	  bitPosition++;
	  // Yields 0 or 1 for the selected bit.
	  return((data[B] & (1 << b)) >> b);
	}
	
	private void skipBits(int num) 
	{
		for(int i = 0; i < num; i++)
			readGolomb(false);
	}
}
