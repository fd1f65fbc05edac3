/*
 * Holds the drawable ids of every snake skin and draws a random set of distinct skin indices for
 * callers. getSkins only draws from the first 89 ids, skin_1 to skin_89, so the six skin_90_
 * entries at the end of snakeRes are never picked.
 */
package com.dm.snake;

import com.dm.snake.actvity.R;

import java.util.Random;

public class Skins {
	
	/**
	 * Index i holds skin_(i+1) up to index 88, and the skin_90_ images follow from index 89 on.
	 */
	public static int[] snakeRes = new int[] { R.drawable.skin_1,
			R.drawable.skin_2, R.drawable.skin_3, R.drawable.skin_4,
			R.drawable.skin_5, R.drawable.skin_6, R.drawable.skin_7,
			R.drawable.skin_8, R.drawable.skin_9, R.drawable.skin_10,
			R.drawable.skin_11, R.drawable.skin_12, R.drawable.skin_13,
			R.drawable.skin_14, R.drawable.skin_15, R.drawable.skin_16,
			R.drawable.skin_17, R.drawable.skin_18, R.drawable.skin_19,
			R.drawable.skin_20, R.drawable.skin_21, R.drawable.skin_22,
			R.drawable.skin_23, R.drawable.skin_24, R.drawable.skin_25,
			R.drawable.skin_26, R.drawable.skin_27, R.drawable.skin_28,
			R.drawable.skin_29, R.drawable.skin_30, R.drawable.skin_31,
			R.drawable.skin_32, R.drawable.skin_33, R.drawable.skin_34,
			R.drawable.skin_35, R.drawable.skin_36, R.drawable.skin_37,
			R.drawable.skin_38, R.drawable.skin_39, R.drawable.skin_40,
			R.drawable.skin_41, R.drawable.skin_42, R.drawable.skin_43,
			R.drawable.skin_44, R.drawable.skin_45, R.drawable.skin_46,
			R.drawable.skin_47, R.drawable.skin_48, R.drawable.skin_49,
			R.drawable.skin_50, R.drawable.skin_51, R.drawable.skin_52,
			R.drawable.skin_53, R.drawable.skin_54, R.drawable.skin_55,
			R.drawable.skin_56, R.drawable.skin_57, R.drawable.skin_58,
			R.drawable.skin_59, R.drawable.skin_60, R.drawable.skin_61,
			R.drawable.skin_62, R.drawable.skin_63, R.drawable.skin_64,
			R.drawable.skin_65, R.drawable.skin_66, R.drawable.skin_67,
			R.drawable.skin_68, R.drawable.skin_69, R.drawable.skin_70,
			R.drawable.skin_71, R.drawable.skin_72, R.drawable.skin_73,
			R.drawable.skin_74, R.drawable.skin_75, R.drawable.skin_76,
			R.drawable.skin_77, R.drawable.skin_78, R.drawable.skin_79,
			R.drawable.skin_80, R.drawable.skin_81, R.drawable.skin_82,
			R.drawable.skin_83, R.drawable.skin_84, R.drawable.skin_85,
			R.drawable.skin_86, R.drawable.skin_87, R.drawable.skin_88,
			R.drawable.skin_89, R.drawable.skin_90_01, R.drawable.skin_90_02,
			R.drawable.skin_90_03, R.drawable.skin_90_04, R.drawable.skin_90_05,
			R.drawable.skin_90_06 };
	
	/**
	 * Picks numb distinct random skin indices from the first 89 skins
	 * (partial Fisher-Yates shuffle); the result array is numb * 2 long.
	 */
	public static int[] getSkins(int numb) {
		// Uses a new unseeded Random on each call, so every call gives its own sequence.
		Random random = new Random();
		// Only the first numb slots are filled; slots numb to 2*numb-1 stay 0. A negative numb
		// throws NegativeArraySizeException here.
		int[] temp = new int[numb * 2];
		int max = 89;
		int[] tnum = new int[max];
		// tnum starts as the list 0..88, and the loop below keeps the indices not yet picked at
		// its front.
		for (int i = 0; i < max; i++) {
			tnum[i] = i;
		}
		for (int i = 0; i < numb; i++) {

			// n falls in [0, 89-i), so only indices not yet picked can be drawn; numb above 89
			// makes nextInt(0) throw on the 90th pick.
			int n = random.nextInt(max - i);
			temp[i] = tnum[n];
			// Moves the picked value to the tail so it can't be drawn again. For example, with i=0
			// and n=5, temp[0]=5 and tnum[5] and tnum[88] swap.
			tnum[n] = tnum[max - i - 1];
			tnum[max - i - 1] = temp[i];
		}
		return temp;
	}
}
