/*
 * Reaches Throwable and AssertionError members through reflection, catching any exception from the
 * lookup or the call and then falling back to a message-only error, doing nothing, or an empty
 * array.
 */
package com.welrovan.smart.android.utils

object BackportHelper {

  @JvmStatic
  fun createAssertionError(s: String?, cause: Throwable?): AssertionError {
    try {
      return AssertionError::class.java
        .getDeclaredConstructor(String::class.java, Throwable::class.java)
        .newInstance(s, cause)
    } catch (ignored: Exception) {
    }

    // Reached only when the reflective two-argument constructor throws, and the error built here
    // carries no cause.
    return AssertionError(s)
  }

  @JvmStatic
  fun callToStringIfPresent(o: Any?) {
    o?.toString()
  }

  @JvmStatic
  fun addSuppressed(cause: Throwable?, exception: Throwable?) {
    try {
      Throwable::class.java.getDeclaredMethod("addSuppressed", Throwable::class.java)
        .invoke(cause, exception)
    } catch (ignore: Exception) {
    }
  }

  @JvmStatic
  fun getSuppressed(cause: Throwable?): Array<Throwable> {
    return try {
      Throwable::class.java.getDeclaredMethod("getSuppressed").invoke(cause)
          as Array<Throwable>
    } catch (ignore: Exception) {
      arrayOf()
    }
  }

}
