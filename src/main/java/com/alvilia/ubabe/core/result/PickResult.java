package com.alvilia.ubabe.core.result;

/**
 *          媒体选择的结果类型，只有三种情形
 * */

public enum PickResult {
    /* 成功 */
    SUCCESS,
    /* 错误 */
    ERROR,
    /* 取消 */
    CANCEL
}
