/*
 * Static helpers that write primitive values into a byte array at an offset and read them back.
 * The byte order differs by method. The short, int, char, float and double writers put the lowest
 * byte at ofset. putLong, getLong, getFloat, getDouble and intToByteArray4 put the highest byte
 * first. longToByteArray8 puts the lowest byte first. getFloat and getDouble take no offset and
 * always start at index 0. Pair each writer with a reader of the same order.
 */
package com.soldanix.socket.stable;

public class ByteUtil {
    /**
     * @param dst  目标byte[]
     * @param val  short值
     * @param ofset dst[ofset]作为起始位置
     */
    public static void putShort(byte[] dst,short val,int ofset){
        // Example: val 0x1234 at ofset 0 gives dst[0]=0x34 and dst[1]=0x12.
        dst[ofset+1]=(byte) (val>>8);
        dst[ofset+0]=(byte) (val>>0);
    }

    /**
     * @param src  源数组
     * @param ofset 从src[ofset]开始取得值
     * @return short值
     */
    public static short getShort(byte[] src,int ofset){
        // Only the low byte is masked. Without the mask a negative low byte would sign-extend and
        // fill the high bits with ones. The high byte's sign goes into the short as intended.
        // Example: {0x34,0x12} gives 0x1234, and {0xFF,0xFF} gives -1.
        return (short) (((src[ofset+1]<<8))|(src[ofset+0]&0xff));
    }

    /**
     * @param dst  目标byte[]
     * @param val  int值
     * @param ofset dst[ofset]作为起始位置
     */
    public static void putInt(byte[] dst,int val,int ofset){
        dst[ofset+3]=(byte) (val>>24);
        dst[ofset+2]=(byte) (val>>16);
        dst[ofset+1]=(byte) (val>>8);
        dst[ofset+0]=(byte) (val>>0);
    }

    /**
     * @param src  源数组
     * @param ofset 从src[ofset]开始取得值
     * @return int值
     */
    public static int getInt(byte[] src,int ofset){
        // Each byte is masked with 0xff before shifting so its sign bits cannot spill into the
        // other bytes. Example: {0x04,0x03,0x02,0x01} gives 0x01020304.
        return (((src[ofset+3]&0xff)<<24)
                |((src[ofset+2]&0xff)<<16)
                |((src[ofset+1]&0xff)<<8)
                |((src[ofset+0]&0xff)<<0)
        );
    }
    /**
     * @param dst  目标byte[]
     * @param val  long值
     * @param ofset dst[ofset]作为起始位置
     */
    public static void putLong(byte[] dst,long val,int ofset){
        // Big-endian, so dst[ofset] gets the most significant byte; this is the opposite of
        // putInt.
        dst[ofset+0]=(byte) (val>>56);
        dst[ofset+1]=(byte) (val>>48);
        dst[ofset+2]=(byte) (val>>40);
        dst[ofset+3]=(byte) (val>>32);
        dst[ofset+4]=(byte) (val>>24);
        dst[ofset+5]=(byte) (val>>16);
        dst[ofset+6]=(byte) (val>>8);
        dst[ofset+7]=(byte) (val>>0);
    }

    /**
     * @param src  源数组
     * @param ofset 从src[ofset]开始取得值
     * @return long值
     */
    public static long getLong(byte[] src,int ofset){
        // Each byte is cast to long before shifting. An int shift by 56 would shift by only 24,
        // because int shift counts wrap at 32.
        return (((long)(src[ofset+0]&0xff)<<56)
                |((long)(src[ofset+1]&0xff)<<48)
                |((long)(src[ofset+2]&0xff)<<40)
                |((long)(src[ofset+3]&0xff)<<32)
                |((long)(src[ofset+4]&0xff)<<24)
                |((long)(src[ofset+5]&0xff)<<16)
                |((long)(src[ofset+6]&0xff)<<8)
                |((long)(src[ofset+7]&0xff)<<0)
        );
    }
    /**
     * @param dst  目标byte[]
     * @param val  char值
     * @param ofset dst[ofset]作为起始位置
     */

    public static void putChar(byte[] dst,char val,int ofset){
        // Lowest byte first. Example: 'A' (0x41) gives 0x41, 0x00.
        int temp = val;
        for (int i = 0; i <2; i++) {
            dst[ofset+i] = new Integer(temp & 0xff).byteValue(); //将最低位保存在最低位
            temp = temp >> 8; //向右移8位
        }
    }

    /**
     * @param src  源数组
     * @param ofset 从src[ofset]开始取得值
     * @return char值
     */
    public static char getChar(byte[] src,int ofset){
        // Negative bytes are lifted by 256 to their unsigned value, and the result is high*256 +
        // low. Example: {0x80,0x01} gives low 128 and high 1, so 256+128 = 384.
        int value=0;
        int temp =  0;
        if (src[ofset+1] >= 0) {
            temp += src[ofset + 1];
        } else {
            temp += 256 + src[ofset + 1];
        }
        value += temp * 256;
        if (src[ofset + 0] >= 0) {
            value += src[ofset + 0];
        } else {
            temp = 256 + src[ofset + 0];
            value += temp;
        }
        return (char) value;
    }
    /**
     * 由float转化为4个字节的byte数组
     */
    public static void putFloat(byte[] dst,float val,int ofset){
        // Writes the float's IEEE bits, low byte first. byteValue keeps only the low 8 bits, so
        // the sign fill from the arithmetic shift never reaches the output.
        int temp = Float.floatToIntBits(val);
        for (int i = 0; i < 4; i++) {
            dst[ofset + i] = new Integer(temp).byteValue();
            temp = temp >> 8;
        }
    }

    /**
     * @param src src[0]为最高位
     * @return
     * float
     */
    public static float getFloat(byte[] src){
        // src[0] is the most significant byte. The masks are int operations, and the final (int)
        // cast keeps the low 32 bits. Example: {0x3F,0x80,0,0} gives bits 0x3F800000, which is
        // 1.0f.
        long l;
        l = src[3] & 0x000000ff;
        l |= src[2] << 8 & 0x0000ffff;
        l |= src[1] << 16 & 0x00ffffff;
        l |= src[0] << 24 & 0xffffffff;
        return Float.intBitsToFloat((int) l);
    }
    /**
     * 由double转化为byte数组，只写入低4个字节
     */
    public static void putDouble(byte[] dst, double val, int ofset){

        // Takes the raw IEEE bits and writes bytes from the lowest up; the loop covers only four
        // of the eight.
        long temp = Double.doubleToRawLongBits(val);
        for (int i = 0; i < 4; i++) {
            dst[ofset + i] = new Long(temp).byteValue();
            temp = temp >> 8;
        }
    }

    /**
     * @param src src[0]为最高位
     * @return
     * double
     */
    public static double getDouble(byte[] src) {
        // src[0] is the most significant byte. Shifts of 24 and more cast to long first, so no
        // bits are lost to int overflow. Example: {0x3F,0xF0,0,0,0,0,0,0} gives
        // 0x3FF0000000000000, which is 1.0.
        long l;
        l = src[7] & 0x00000000000000ff;
        l |= src[6] << 8 & 0x000000000000ffff;
        l |= src[5] << 16 & 0x0000000000ffffff;
        l |= (long) src[4] << 24 & 0x00000000ffffffffL;
        l |= (long) src[3] << 32 & 0x000000ffffffffffL;
        l |= (long) src[2] << 40 & 0x0000ffffffffffffL;
        l |= (long) src[1] << 48 & 0x00ffffffffffffffL;
        l |= (long) src[0] << 56 & 0xffffffffffffffffL;
        return Double.longBitsToDouble(l);
    }


    /**
     * int到byte[] 由高位到低位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToByteArray4(int i) {
        // Example: 0x01020304 gives {1,2,3,4}. ByteUtil2 has a method of the same name that writes
        // the opposite order.
        byte[] result = new byte[4];
        result[3] = (byte) (i & 0xFF);
        result[2] = (byte) ((0xFF00 & i) >> 8);
        result[1] = (byte) ((0xFF0000 & i) >> 16);
        result[0] = (byte) ((0xFF000000 & i) >> 24);
        return result;
    }


    /**
     * long到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] longToByteArray8(long i) {
        // Lowest byte first, the reverse of putLong. Example: 0x0102030405060708L gives
        // {8,7,6,5,4,3,2,1}.
        byte[] result = new byte[8];

        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((0xFF00 & i) >> 8);
        result[2] = (byte) ((0xFF0000 & i) >> 16);
        result[3] = (byte) ((0xFF000000 & i) >> 24);

        result[4] = (byte) ((0xFF00000000L & i) >> 32);
        result[5] = (byte) ((0xFF0000000000L & i) >> 40);
        result[6] = (byte) ((0xFF000000000000L & i) >> 48);
        result[7] = (byte) ((0xFF00000000000000L & i) >> 56);
        return result;
    }

}
