/*
 * Maps Gson exceptions onto this framework's exceptions. toIOException unwraps an IOException
 * cause or else wraps the whole exception. translate sorts a JsonParseException. A syntax error
 * caused by a real I/O failure, and any JsonIOException, are logged and returned as an IOException
 * for the caller to throw. A malformed-JSON or other syntax error throws
 * SAgentSerializationSyntaxException, and any other parse exception throws a wrapped
 * SAgentSerializationException.
 */
package com.draratro.csx.sagent.fw.serialize.spi.json;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;

import java.io.IOException;

public final class GsonExceptions {

	// ===============================================================
	// Public methods
	// ===============================================================

	public static IOException toIOException(final JsonIOException e) {
		return e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
	}

	/**
	 * Convert GSON exception to {@link IOException} or
	 * {@link SAgentSerializationException}. Do not throw given
	 * RuntimeException because this method may returns object instead of
	 * throwing it.
	 */
	public static IOException translate(final JsonParseException e, final org.slf4j.Logger logger) {

		Preconditions.checkNotNull(e);
		Preconditions.checkNotNull(logger);

		final IOException ioe;
		if (e instanceof JsonSyntaxException) {
			// Only an IOException cause that is not MalformedJsonException, for example from a
			// failing Reader, is returned as an I/O failure.
			if (e.getCause() instanceof IOException && !(e.getCause() instanceof MalformedJsonException)) {
				ioe = (IOException) e.getCause();
				logger.info("{}", e.getCause().getMessage());
			}
			else {
				// MalformedJsonException (subclass of IOException) is also reported as a syntax error.
				logger.error("{}", e);

				throw new SAgentSerializationSyntaxException(e.getMessage(), e);
			}
		}
		else if (e instanceof JsonIOException) {
			ioe = GsonExceptions.toIOException((JsonIOException) e);

			logger.info("{}", e.getMessage());
		}
		else {
			// Exceptions other than JsonSyntaxException and JsonIOException are rethrown wrapped.
			throw new SAgentSerializationException(e);
		}

		return ioe;
	}

}
