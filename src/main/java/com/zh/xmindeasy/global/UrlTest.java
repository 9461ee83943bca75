/*
 * Prints the current millisecond time and the MD5Util.encrypBy digest of that time with a fixed
 * suffix appended.
 */
package com.zh.xmindeasy.global;

import com.zh.xmindeasy.utils.MD5Util;

public class UrlTest {

    public static void main(String[] args) {
        mockLogin();
    }

    private static void mockLogin(){
        long time=System.currentTimeMillis();
        String strMd5= MD5Util.encrypBy(time+"YOUR_LOGIN_SALT");
        System.out.println("time="+time);
        System.out.println("md5="+strMd5);
    }

}
