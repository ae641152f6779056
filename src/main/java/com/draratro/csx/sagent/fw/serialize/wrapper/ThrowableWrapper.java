package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.draratro.csx.sagent.fw.common.Coded;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SerializedName;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable form of a Throwable. Unless the throwable is itself serializable,
 * its class, code or message and cause chain are stored, and the exception is
 * rebuilt through one of its accessible constructors when restored.
 */
public final class ThrowableWrapper extends ReflectiveObject implements SAgentSerializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThrowableWrapper.class);

    private transient Throwable mCache;

    @SerializedName("exception")
    private SAgentSerializable mSerializable;

    @SerializedName("cn")
    private Class<? extends Throwable> mClass;

    @SerializedName("code")
    private String mCode;

    @SerializedName("m")
    private String mMessage;

    @SerializedName("nested")
    private ThrowableWrapper mCause;

    /**
     * Wraps the given throwable.
     * @param thrown throwable to wrap
     */
    public ThrowableWrapper(Throwable thrown) {
        this(thrown, new HashSet<Throwable>());
    }

    private ThrowableWrapper(Throwable thrown, Set<Throwable> encountered) {
        // The original throwable is kept as a cache, so get on this instance returns it unchanged
        // without rebuilding.
        mCache = Preconditions.checkNotNull(thrown, "thrown");
        // Throwables that can serialize themselves are stored whole; the class, code, message and
        // cause fields then stay null.
        if (thrown instanceof SAgentSerializable) {
            mSerializable = (SAgentSerializable) thrown;
        } else {
            mClass = thrown.getClass();
            // A Coded throwable stores only its code, and the code is later passed to the
            // constructor in place of the message.
            if (thrown instanceof Coded) {
                mCode = ((Coded) thrown).getCode();
            } else {
                mMessage = thrown.getMessage(); // may be null
            }
            // The encountered set stops at cause loops. For example, if A's cause is B and B's
            // cause is A, only A to B is wrapped, and B has no stored cause.
            if (thrown.getCause() == null || encountered.contains(thrown.getCause())) {
                // stop processing
            } else {
                encountered.add(thrown);
                mCause = new ThrowableWrapper(thrown.getCause(), encountered);
            }
        }
    }

    /**
     * Restore Throwable from this object.
     * @return reconstructed Throwable
     */
    private Throwable loadException() {
        Throwable reconstructedCause = null;
        if (mCause != null) {
            reconstructedCause = mCause.get();
        }
        // A non-null code selects the code path, where the code is used as the constructor's
        // String argument.
        ExceptionBuilder builder = (mCode == null) ? loadForException(reconstructedCause) : loadForCodeProvidingException(reconstructedCause);
        return builder.build();
    }

    /**
     * Restore Throwable using one of the available constructors.
     * @param cause restored cause, or null
     * @return exception builder object containing error code.
     */
    private ExceptionBuilder loadForCodeProvidingException(Throwable cause) {
        ExceptionBuilder builder = new ExceptionBuilder();
        // Constructor attempts are tried in the order added, so the form that fits the data best
        // comes first: with a cause, the (String, cause) constructor comes before (String).
        if (cause == null) {
            builder.addMessage(mCode)
                    .addMessageAndCause(mCode, null);
        } else {
            builder.addMessageAndCause(mCode, cause)
                    .addMessage(mCode);
        }
        return builder;
    }

    /**
     * Create exception builder in the order of available constructors.
     * @param cause restored cause, or null
     * @return exception builder
     */
    private ExceptionBuilder loadForException(Throwable cause) {
        ExceptionBuilder builder = new ExceptionBuilder();
        // Exactly one of these four blocks runs. Each one lists all four constructor shapes,
        // ordered so the stored message and cause are kept whenever a matching constructor exists.
        if (cause == null && mMessage == null) {
            // no cause and no message
            builder.addNoArgCommand()
                    .addMessage(/*message=*/null)
                    .addCause(/*cause=*/null)
                    .addMessageAndCause(/*message=*/null, /*cause=*/null);
        }
        if (cause == null && mMessage != null) {
            // no cause but with message
            builder.addMessage(mMessage)
                    .addMessageAndCause(mMessage, /*cause=*/null)
                    .addNoArgCommand()
                    .addCause(/*cause=*/null);
        }
        if (cause != null && mMessage == null) {
            // with cause but without message
            builder.addCause(cause)
                    .addMessageAndCause(/*message=*/null, cause)
                    .addNoArgCommand()
                    .addMessage(/*message=*/null);
        }
        if (cause != null && mMessage != null) {
            // with cause and with message
            builder.addMessageAndCause(mMessage, cause)
                    .addCause(cause)
                    .addMessage(mMessage)
                    .addNoArgCommand();
        }
        return builder;

    }

    abstract class ExceptionCommand {
        abstract Throwable execute();

        Class<?> classOf(Throwable cause) {
            // When there is no cause, the cause parameter is looked up as RuntimeException, so a
            // constructor taking Throwable or Exception can still match.
            return cause == null ? RuntimeException.class : cause.getClass();
        }

        // looks up a constructor of mClass for the given parameter types; the invoker holds null if none
        ConstructorInvoker findConstructor(Class<?>... parameter) {
            // The invoker is created even when no constructor matches; newInstance then returns
            // null, and the builder moves on to the next command.
            ConstructorInvoker inv = new ConstructorInvoker(ConstructorUtils.getMatchingAccessibleConstructor(mClass, parameter));
            return inv;
        }

        class ConstructorInvoker {
            private Constructor<? extends Throwable> constructor;

            ConstructorInvoker(Constructor<? extends Throwable> constructor) {
                this.constructor = constructor;
            }

            /**
             * Instantiate Throwable from a constructor.
             * @param params constructor arguments
             * @return Throwable, or null if no constructor was found
             */
            Throwable newInstance(Object... params) {
                if (constructor == null) {
                    return null;
                }
                try {
                    // Failures are wrapped in SAgentSerializationException so that build can
                    // collect them and try the next command.
                    return constructor.newInstance(params);
                } catch (IllegalAccessException e) {
                    throw new SAgentSerializationException("Internal Error", e);
                } catch (IllegalArgumentException e) {
                    throw new SAgentSerializationException("Internal Error", e);
                } catch (InstantiationException e) {
                    throw new SAgentSerializationException("Failed to instantiate: " + mClass, e);
                } catch (InvocationTargetException e) {
                    throw new SAgentSerializationException("Failed to instantiate: " + mClass, e);
                }
            }
        }
    }

    /**
     * Exception builder maintains an ordered list of possible ways to instantiate the Exception object.
     */
    class ExceptionBuilder {
        private List<ExceptionCommand> commands = new ArrayList<ExceptionCommand>();

        ExceptionBuilder addNoArgCommand() {
            commands.add(new ExceptionCommand() {
                @Override
                public Throwable execute() {
                    return findConstructor().newInstance();
                }
            });
            return this;
        }

        /**
         * Iterate commands and pick up the first exception which is buildable.
         * @return Throwable exception
         */
        Throwable build() {
            // Errors are collected and logged only if no command succeeds, so a failure on an
            // early attempt stays silent when a later one works.
            Queue<SAgentSerializationException> errors = new LinkedList<SAgentSerializationException>();
            for(ExceptionCommand command : commands) {
                try {
                    Throwable ret = command.execute();
                    if (ret != null) {
                        return ret;
                    }
                } catch(SAgentSerializationException e) {
                    errors.add(e);
                }
            }
            LOGGER.error("Can't find public constractor for {}", mClass);
            SAgentSerializationException error;
            while ((error = errors.poll()) != null) {
                LOGGER.error("", error);
            }
            // Thrown when none of the constructor shapes produced an instance.
            throw new SAgentSerializationException(
                    "Implementation class of CodeProvider to be instantiate must be public, and define (at least one) public constructor with one argument typed String.");
        }

        ExceptionBuilder addMessageAndCause(final String message, final Throwable cause) {
            commands.add(new ExceptionCommand() {
                @Override
                public Throwable execute() {
                    return findConstructor(String.class, classOf(cause)).newInstance(message, cause);
                }
            });
            return this;
        }

        ExceptionBuilder addMessage(final String message) {
            commands.add(new ExceptionCommand() {
                @Override
                public Throwable execute() {
                    return findConstructor(String.class).newInstance(message);
                }
            });
            return this;
        }

        ExceptionBuilder addCause(final Throwable cause) {
            commands.add(new ExceptionCommand() {
                @Override
                public Throwable execute() {
                    return findConstructor(classOf(cause)).newInstance(cause);
                }
            });
            return this;
        }
    }

    public Throwable get() {
        if (mCache != null) {
            return mCache;
        }
        // The object is rebuilt at most once per instance, on the first call, and every later call
        // returns the same object.
        mCache = mSerializable != null ? (Throwable) mSerializable : loadException();
        return mCache;
    }
}
