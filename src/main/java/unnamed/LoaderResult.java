/*
 * Immutable outcome of a load that holds either a result or an exception. hasResult tells the two
 * apart even when the result itself is null.
 */
package unnamed;

public class LoaderResult<T, E extends Throwable> {

	@Override
	public String toString() {
		return "{hasResult=" + hasResult + " result=" + result + " exception="
				+ exception + "}";
	}

	public LoaderResult(T result) {
		super();
		this.hasResult = true;
		this.result = result;
		this.exception = null;
	}

	public LoaderResult(E exception) {
		super();
		this.hasResult = false;
		this.result = null;
		this.exception = exception;
	}

	public boolean hasResult() {
		return hasResult;
	}

	public T getResult() {
		return result;
	}

	public E getException() {
		return exception;
	}

	private final boolean hasResult;

	private final T result;

	private final E exception;

}
