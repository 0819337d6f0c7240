// Declaration only: filled by issue 10 (push).
package platform.push.network.data;

public class DefaultHeader extends Header {
}
