package cn.com.dordevel.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class FormatUtils {

    /**
     * 获取数字value指定位置digit的数的值
     * @param value 数值
     * @param digit 指定位置，取值范围0~n
     * @return 当digit小于0时返回0，否则返回value指定位置的数
     */
    public static int getSpecifiedDigit(int value, int digit) {
        // Digits count from the right, starting at 0: value 1234 with digit 2 gives 1234 / 100 %
        // 10 = 2. A negative value gives a negative digit: -1234 with digit 0 gives -4.
        if (digit < 0) return 0;

        int div = (int) Math.pow(10.0, digit);
        return value / div % 10;
    }

    /**
     * 格式化数字value为n位小数，是否使用千分符，以及制定制度类型。
     * @param value 要格式化的数字
     * @param numberOfDecimal 需要保留多少位小数。当为0时，将输出整数，保留小数时，除0外，传正数即可
     * @param isGroupingUsed 是否使用千分符
     * @param roundingMode 舍入类型
     * @return 格式化后的字符串
     */
    public static String formatNumber(Number value, int numberOfDecimal, boolean isGroupingUsed, RoundingMode roundingMode) {
        // Grouping separator and decimal mark follow the default locale.
        NumberFormat number = NumberFormat.getNumberInstance();
        number.setMinimumFractionDigits(numberOfDecimal);
        number.setMaximumFractionDigits(numberOfDecimal);
        number.setGroupingUsed(isGroupingUsed);
        number.setRoundingMode(roundingMode);
        return number.format(value);
    }

    /**
     * 使用千分符格式化数字
     * @param number 要格式化的数字
     * @return 格式化后的字符串
     */
    public static String formatNumber(Number number) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(number);
    }

    /**
     * 使用千分符格式化数价格字
     * @param price 要格式化的数价格
     * @return 格式化后的字符串
     */
    public static String formatPrice(Number price) {
        // FLOOR rounds toward negative infinity: 12.349 gives 12.34, and -12.341 gives -12.35.
        return formatNumber(price, 2, true, RoundingMode.FLOOR);
    }

    /**
     * 根据format string格式化数字
     * @param value 数字
     * @param pattern 格式字符串
     * @return 格式化后的字符串
     * @see NumberFormat
     */
    public static String formatNumber(Number value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(value);
    }

    /**
     * 将字符串转为指定的Number类型
     * @param s 要转换的字符串
     * @return 转换结果
     * @throws java.text.ParseException 当字符串不符合Number类型时抛出
     */
    public static Number parseString(String s) throws ParseException {
        NumberFormat format = NumberFormat.getNumberInstance();
        // Parsing stops at the first character that is not part of a number, so "12ab" gives 12.
        // Whole numbers come back as Long, others as Double.
        return format.parse(s);
    }
}
