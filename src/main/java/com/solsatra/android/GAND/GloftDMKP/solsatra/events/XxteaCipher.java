/*
 * XXTEA block cipher over int arrays, with a key of up to four ints. encrypt and decrypt both work
 * in place on v and return that same array. A null v or k gives null, and fewer than two words
 * come back unchanged. Keys shorter than four words are zero-padded into a new array, and words
 * beyond the fourth are never indexed.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

public class XxteaCipher{

	public static int[]  encrypt(int[] v, int []k){
    	 int n;
    	 int z, y;
         // XXTEA's round constant. As a Java int it is negative, and sums wrap modulo 2^32, as the
         // algorithm expects.
         int delta = 0x9e3779b9;
         int sum = 0;
         int p, q, e;
     	
         if (v == null){
         	return null;
         }
         else if (k == null)
         	return null;
         
         if ((n = v.length - 1) < 1)
         {
             return v;
         }
         
         // pad the key to four words
         if (k.length < 4){

             int[] key = new int[4];
         	System.arraycopy(k, 0, key, 0, k.length);
         	k = key;
         }

         z = v[n];
         y = v[0];
         // The round count shrinks as the block grows: 2 words give 6 + 52/2 = 32 rounds, and 10
         // words give 6 + 5 = 11.
         q = 6 + 52 / (n + 1);

         while (q-- > 0)
         {
             sum += delta;
             e = (sum >>> 2) & 3;
             for (p = 0; p < n; p++)
             {
                 y = v[p + 1];
                 z = v[p] += ((z ^ k[p & 3 ^ e]) + (y ^ sum) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
             }

             y = v[0];
             z = v[n] += ((k[p & 3 ^ e] ^ z) + (y ^ sum) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
         }

         return v;
     }
    
    public static int[] decrypt(int[] v, int []k){
    	int n;
        int z, y;
        int delta = 0x9e3779b9;
        int sum;
        int p, q, e;
    	
        if (v == null)
        	return null;
        else if (k == null)
        	return null;
        
        if ((n = v.length - 1) < 1)
        {
            return v;
        }
        // pad the key to four words
        if (k.length < 4)
        {
            int[] key = new int[4];
        	System.arraycopy(k, 0, key, 0, k.length);

        	k = key;
        	
        }

    	z = v[n];
        y = v[0];
        q = 6+52 / (n + 1);
        // Starts from the final encryption sum, so the loop runs the same q rounds backwards. Int
        // overflow wraps, and subtracting delta q times brings sum back to exactly 0.
        sum = q * delta;

        while (sum != 0)
        {
            e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--)
            {
                z = v[p - 1];
                y = v[p] -= ((y ^ sum) + (z ^ k[p & 3 ^ e]) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
            }
            z = v[n];
            y = v[0] -= ((k[p & 3 ^ e] ^ z) + (y ^ sum) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));

        	
            sum -= delta;
        }

        return v;
    }

   
}
