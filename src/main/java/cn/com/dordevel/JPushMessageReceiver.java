package cn.com.dordevel;

/**
 * An empty class. Inside HomeActivity the name refers to the inner receiver instead.
 */
public class JPushMessageReceiver {
}
