package com.pelvaro.pda.utils.img;

/**
 * 图片选择计数
 */
public class Bimp {
    /**
     * 已选择的图片数量
     */
    public static int max = 0;
}
