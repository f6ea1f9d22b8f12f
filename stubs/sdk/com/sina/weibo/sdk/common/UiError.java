// Stand-in for the Weibo SDK's UiError.
package com.sina.weibo.sdk.common;

public class UiError {
}
