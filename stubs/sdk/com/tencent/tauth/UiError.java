// Stand-in for the QQ open SDK's error report.
package com.tencent.tauth;

public class UiError {
}
