/*
 * Common contract for request results: type() returns one of five TYPE_ codes.
 */
package platform.http.result;

public interface Result {
    int TYPE_EMPTY = 0;
    int TYPE_TEXT = 1;
    int TYPE_EXCEPTION = 2;
    int TYPE_FAILURE = 3;
    int TYPE_ERROR_CODE = 4;

    // 请求结果类型
    int type();
}
