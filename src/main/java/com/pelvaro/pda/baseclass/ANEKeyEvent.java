/*
 * Integer key codes for the PDA keypad. Many of them equal the standard android.view.KeyEvent
 * codes, so they can be compared directly with a KeyEvent's getKeyCode().
 */
package com.pelvaro.pda.baseclass;

public class ANEKeyEvent {
    public static final int Key_ScanLeft = 102;
    public static final int Key_ScanRight = 103;
    public static final int Key_F1 = 96;
    public static final int Key_F2 = 97;
    public static final int Key_F3 = 64;
    public static final int Key_F7 = 104;
    public static final int Key_F8 = 105;
    public static final int Key_Dial = 110;     //拨号键
    /**
     * Value 4 is the same as KeyEvent.KEYCODE_BACK, so a Back press and this key match the same
     * comparison.
     */
    public static final int Key_HangUp = 4;
    public static final int Key_F4 = 2;
    public static final int Key_F5 = 106;
    public static final int Key_F6 = 107;
    /**
     * 82 and 67 equal KeyEvent.KEYCODE_MENU and KEYCODE_DEL.
     */
    public static final int Key_LeftFuntion = 82;// 菜单
    public static final int Key_RightFuntion = 67;  //删除建
    /**
     * Values 19 to 23 are Android's D-pad up, down, left, right and center codes.
     */
    public static final int Key_Up = 19;
    public static final int Key_Down = 20;
    public static final int Key_Left = 21;
    public static final int Key_Right = 22;
    public static final int Key_OK = 23;
    public static final int Key_VolumeUp = 24;
    public static final int Key_VolumeDown = 25;
    // 数字按键
    public static final int Key_0 = 7;
    public static final int Key_1 = 8;
    public static final int Key_2 = 9;
    public static final int Key_3 = 10;
    public static final int Key_4 = 11;
    public static final int Key_5 = 12;
    public static final int Key_6 = 13;
    public static final int Key_7 = 14;
    public static final int Key_8 = 15;
    public static final int Key_9 = 16;
    public static final int Key_Star = 17;
    public static final int Key_Pound = 18;
}
