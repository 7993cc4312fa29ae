/*
 * Produces an array of Number distinct random ints in [0, Range), redrawing any value that repeats
 * an earlier one.
 */
package com.jalnefen.util;

import java.util.Random;

public class MyRandomIntArray {
	private int Range;
	private int Number;
	public MyRandomIntArray(int _range,int _number) {
		this.Range=_range;
		this.Number=_number;
		}
	
	// 生成Number个在[0, Range)内互不重复的随机数
	public int[] getRandomIntArray(){
		int[] Randoms=new int[Number];
		Random random =new Random();
		// On a duplicate, i-- makes the same slot draw again, so Number must not exceed Range or
		// this loop never ends.
		for (int i = 0;   i < Number;  i++) {
			int temp=random.nextInt(Range);
			if(i!=0){
			for(int j=0;j<i;j++){
			 if( Randoms[j]==temp ){
				 i--;break;}
				if(j==(i-1)){
				  Randoms[i]=temp;
				}
			}	
			}else {
				Randoms[i]=temp;}
		     }
		return Randoms;
		
	}

}
