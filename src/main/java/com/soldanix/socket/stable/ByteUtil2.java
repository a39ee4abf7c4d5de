package com.soldanix.socket.stable;

import java.io.UnsupportedEncodingException;

public class ByteUtil2 {
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final String CODE_KEY = "utf-8";

    public static int byte4Toint(byte[] b) {
        return (b[0] & 0xff) | (b[1] << 8 & 0xff00) | (b[2] << 24 >>> 8) | (b[3] << 24);
    }

    public static int byte2Toint(byte[] b) {
        return (b[0] & 0xff) | (b[1] << 8);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String byteToHex(byte bytes) {
        char[] hexChars = new char[2];
        int v = bytes & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }

    public static int generateChecksumCRC16(int[] Data) {
        return generateChecksumCRC16(Data, 0, Data.length);
    }

    public static int generateChecksumCRC16(int[] Data, int offSet, int length) {
        int i, j;
        int c, bit;
        int crc = 0xFFFF;
        for (i = offSet; i < offSet+length; i++) {
            c = Data[i]; //每次取一个字节数据
            for (j = 0; j < 8; j++) {
                bit = ((crc >> 15)) ^ ((c >> 7)); //移位

                crc <<= 1; //移位
                crc &= 0xffff; //永远保持为16位
                if (bit > 0) {
                    crc ^= 0x1021;
                    crc &= 0xffff; //永远保持为16位
                }
                c <<= 1; //移位
                c &= 0xff; //永远保持为8位

            }
        }
        return crc;
    }

    public static boolean[] getBooleanArrayFromByte(byte b) {
        boolean[] array = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (b & 1) == 1 ? true : false;
            b = (byte) (b >> 1);
        }
        return array;
    }

    public static byte getByteFromBooleanArray(boolean[] v) {
        byte result = 0;
        if (v == null || v.length <= 0) {
            return result;
        } else {
            for (int i = 0; i <= 7; i++) {
                if (v[i]) {
                    result += (1 << (7 - i));
                }

            }
        }
        return result;
    }

    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }


    // 截取字符串，使其utf-8编码不超过14个字节

    public static byte[] getStringBytes14(String name) {
        if (name != null) {
            int length = 0;

            try {
                for (length = 0; length <= name.length(); length++) {
                    int l = name.substring(0, length).getBytes(CODE_KEY).length;
                    if (l > 14) {
                        length--;
                        break;
                    }
                    if (length == name.length()) {
                        break;
                    }
                }
                return name.substring(0, length).getBytes(CODE_KEY);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return new byte[0];
    }

    public static String getBytesString(byte[] name) {
        String n="";
        try {
            n=new String(name, CODE_KEY).split("\u0000")[0];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * byte[]转字符串，只取第一个结束符之前的部分
     */
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        String temp = new String(byteArray);
        String[] arr = temp.split("\u0000");
        return arr[0];
    }

    /**
     * byte转为无符号int，通过0xFF掩码去掉符号扩展的位。
     *
     * @param b byte
     * @return int
     */
    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * int转为byte，只取最后8位数。
     *
     * @param i int
     * @return byte
     */
    public static byte intToByte(int i) {
        return (byte) (i & 0xff);
    }

    /**
     * int到byte[]，只取最低位字节
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToByteArray1(int i) {
        byte[] result = new byte[1];
        result[0] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * int到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToByteArray2(int i) {
        byte[] result = new byte[2];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((0xFF00 & i) >> 8);

        return result;
    }

    /**
     * int到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToByteArray4(int i) {
        byte[] result = new byte[4];

        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((0xFF00 & i) >> 8);
        result[2] = (byte) ((0xFF0000 & i) >> 16);
        result[3] = (byte) ((0xFF000000 & i) >> 24);
        return result;
    }


    /**
     * long到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] longToByteArray8(long i) {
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
