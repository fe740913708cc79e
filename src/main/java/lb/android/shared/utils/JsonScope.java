package lb.android.shared.utils;

/*package*/enum JsonScope {

	/* An array with no elements. */
	/* [ */EMPTY_ARRAY,

	/* An array with at least one value. */
	/* [ 1 */NONEMPTY_ARRAY,

	/**
	 * An object with no name/value pairs.
	 */
	/* { */EMPTY_OBJECT,

	/**
	 * An object whose most recent element is a key. The next element must
	 * be a value.
	 */
	/* { a */DANGLING_NAME,

	/**
	 * An object with at least one name/value pair.
	 */
	/* { "a": 1 */NONEMPTY_OBJECT,

	/* No object or array has been started. */
	EMPTY_DOCUMENT,

	/* A document with an array or object. */
	/* [1] */NONEMPTY_DOCUMENT,

	/* A document that's been closed and cannot be accessed. */
	/* [1] closed */CLOSED;
}
