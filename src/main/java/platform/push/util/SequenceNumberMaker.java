// Declaration only: filled by issue 10 (push).
package platform.push.util;

public class SequenceNumberMaker {

	public static SequenceNumberMaker getInstance() {
		return new SequenceNumberMaker();
	}

	public long make() {
		return 0;
	}
}
