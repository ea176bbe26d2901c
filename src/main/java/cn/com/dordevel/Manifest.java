/*
 * Exposes one permission name as a string constant that other code can reference.
 */
package cn.com.dordevel;

public final class Manifest { 
public static final class permission { 
public static final String JPUSH_MESSAGE="cn.com.dordevel.permission.JPUSH_MESSAGE";
} 
}
