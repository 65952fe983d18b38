/*
 * Runs a command's work once through call() and reports the outcome as messages to listeners.
 * call() first fills in the consumer from storage when asked, refuses to run a login-only command
 * without one, and then calls the subclass's execute(). Failures thrown from execute() are routed
 * to onBranovanException, onConnectionFailure or sendFailure, which subclasses override to send
 * their own FAILED messages. Every message goes through the shared DispatcherState, which call()
 * shuts down and drops at the end, so messages can only be sent while call() is running.
 */
package com.vallera.branovan.android.lib.command.impl;

import android.os.HandlerThread;

import com.fasterxml.jackson.core.type.TypeReference;
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dispatch.DispatcherState;
import com.fasterxml.jackson.databind.ObjectMapper;
import logging.Log2;
import branovan.client.PlatformException;
import response.CommandError;

import storage.ConsumerStorage;
import task.CommandTask;
import branovan.support.BranovanUtils;

public abstract class BaseCommand implements CommandTask {
    public final ConsumerStorage consumerStorage;
    /**
     * When true, call() sends a failure instead of running execute() if no consumer is set or
     * loaded.
     */
    public final boolean requiresLogin;
    /**
     * When true, call() fills a null consumer from consumerStorage, which must then be a
     * CachingDatabaseHandler.
     */
    public final boolean loadConsumerFromStorage;

    /**
     * May be set before call(); a non-null value is kept and storage is not read.
     */
    public ConsumerResource consumer;
    public DispatcherState dispatcherState;
    /**
     * Extra type tag for the next message only, which the send methods clear once it is attached.
     * call() sets FAILED_SSL here just before sendFailure so that the failure message carries it.
     */
    public BaseMessage.TypeExtension typeExtension;

    public BaseCommand(ConsumerStorage consumerStorage,
                       boolean requiresLogin,
                       boolean loadConsumerFromStorage) {
        // The dispatcher starts not stopped, with an empty copy-on-write listener list. Its
        // handler thread is created but not started here, and its handler is left unset, so call()
        // only quits a looper if the handler was set elsewhere.
        DispatcherState state = new DispatcherState();
        state.stopped = false;
        state.handlerThread = new HandlerThread("DefaultMessageDispatcheHandlerThread");
        state.listeners = new CopyOnWriteArrayList<>();
        this.dispatcherState = state;
        this.consumerStorage = consumerStorage;
        this.requiresLogin = requiresLogin;
        this.loadConsumerFromStorage = loadConsumerFromStorage;
    }

    public abstract Object execute();

    public void onConnectionFailure() {
        Log2.logger.debug("onConnectionFailure not implemented");
        sendFailure();
    }

    public void onBranovanException(CommandError commandError) {
        Log2.logger.debug("onBranovanException not implemented");
        sendFailure();
    }

    /**
     * Attaches and clears a pending typeExtension, then hands the message to the dispatcher. This
     * must run before call() finishes, because call() sets dispatcherState to null.
     */
    public final void sendMessage(BaseMessage message) {
        Log2.logger.debug("Sending message");
        if(typeExtension != null && BaseMessage.class.isAssignableFrom(message.getClass())) {
            message.setTypeExtension(typeExtension);
            typeExtension = null; //Reset it back
        }
        this.dispatcherState.dispatch(message);
    }

    /**
     * Send failure.
     */
    public abstract void sendFailure();

    /**
     * Works like sendMessage, but with a non-null responseInfo it copies the first parsed server
     * error into message.errorMessage. The typeExtension is attached and cleared only in that
     * case, so with a null responseInfo a pending extension stays for the next send.
     */
    public final void sendMessageWithResponse(BaseMessage message, CommandError responseInfo) {
        Log2.logger.debug("Sending message");
        if(responseInfo != null && BaseMessage.class.isAssignableFrom(message.getClass())) {
            List<ErrorResult> errorResults = parseErrors(responseInfo);
            if(errorResults.size() != 0) {
                message.errorMessage = errorResults.get(0).message;
            }

            if(typeExtension != null) {
                message.setTypeExtension(typeExtension);
                typeExtension = null; //Reset it back
            }
        }
        this.dispatcherState.dispatch(message);
    }

    /**
     * Turns the raw error body into a list of ErrorResult, which is never null and is empty when
     * nothing can be read. A JSON object is searched for "errors", then "error": a string gives
     * one result, a list gives one per entry, and a map gives one per key that parses to an int
     * above 9. If the body is not a JSON object, it is tried as a string array and then as a
     * single JSON string.
     */
    public static ArrayList<ErrorResult> parseErrors(CommandError commandError) {
        ArrayList<ErrorResult> errorResults = new ArrayList<>();
        byte[] errorBody = (byte[]) ((CommandError) commandError).body;
        if(null == errorBody) {
            Log2.logger.debug("Responseinfo is null");
            return errorResults;
        }

        if(null == errorBody) {
            Log2.logger.debug("Responseinfo body is null");
            return errorResults;
        }

        // Decoded with the platform default charset.
        String errBody = new String(errorBody);
        ObjectMapper mapper = BranovanUtils.getObjectMapper();
        try {
            TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
            };
            Map<String, Object> dict = (Map<String, Object>) mapper.readValue(
                    errBody, typeRef);
            Object errors = dict.get("errors");
            if(null == errors) {
                errors = dict.get("error");
            }

            if(null != errors) {
                if(errors instanceof String) {
                    errorResults.add(new ErrorResult((String)errors));
                } else if(errors instanceof List) {
                    List<String> errorList = (List)errors;
                    for(String error : errorList) {
                        errorResults.add(new ErrorResult(error));
                    }
                } else if(errors instanceof Map) {
                    Map<String, String> errorMap = (Map)errors;
                    // Example: {"errors":{"12":"Card expired","3":"x","abc":"y"}} yields only
                    // "Card expired": 12 is above 9, 3 is not, and abc is skipped after a warning.
                    for(String k : errorMap.keySet()) {
                        int amnt;
                        try {
                            amnt = Integer.parseInt(k);
                        } catch(NumberFormatException exc) {
                            Log2.logger.warn("error code cannot be parsed to an int; key = " + k.toString());
                            continue;
                        }
                        if(amnt > 9) {
                            errorResults.add(new ErrorResult(errorMap.get(k)));
                        }
                    }
                } else {
                    Log2.logger.warn("unparsed error type from server; type = " + errors.getClass().toString());
                }
            }
        } catch(IOException exc) {
            Log2.logger.warn("exception parsing errors from the server; err = " + exc.toString());

            // Fall back to a plain array of error strings, then to a single string
            try {
                String[] errors = (String[]) mapper.readValue(errBody, String[].class);
                if (errors != null && errors.length > 0) {
                    for (String error : errors) {
                        errorResults.add(new ErrorResult(error));
                    }
                }
            } catch (Exception exceptionArray) {
                Log2.logger.error(exc, "Failed to parse error response as array");

                try {
                    String error = (String) mapper.readValue(errBody, String.class);
                    errorResults.add(new ErrorResult(error));
                } catch (Exception exception) {
                    Log2.logger.error(exception, "Failed to parse error response as string");
                }
            }
        }

        return errorResults;
    }

    /**
     * Null listeners are logged and ignored, and addIfAbsent keeps a listener that is already
     * present from being added twice.
     */
    public final void addMessageListener(MessageListener listener) {
        DispatcherState state = this.dispatcherState;
        synchronized(state) {
            if(listener == null) {
                Log2.logger.warn("Cannot add a null mesage listener");
            } else {
                state.listeners.addIfAbsent(listener);
            }
        }
    }

    @Override
    public final Object call() {
        Object result = null;
        try {
            // Load the consumer from storage when none was set yet
            if (this.consumer == null) {

                if (this.loadConsumerFromStorage && this.consumerStorage != null) {
                    // The cast throws if consumerStorage is of another type; that lands in the
                    // generic catch below and sends a failure.
                    this.consumer = ((CachingDatabaseHandler) this.consumerStorage).getConsumer();
                }
            }

            if(null == this.consumer && this.requiresLogin) {
                Log2.logger.debug("Consumer not logged in!");
                sendFailure();
            } else {
                result = execute();
            }
        } catch(PlatformException exc) {
            CommandError responseInfo = exc.responseInfo;
            Log2.logger.error(exc, "Exception response info: %s", responseInfo);
            // A response with a status means the server answered, so the subclass's error handling
            // runs. An SSL failure without a status is tagged FAILED_SSL before the failure
            // message is sent, and anything else counts as a lost connection.
            if(null != responseInfo && null != responseInfo.status) {
                onBranovanException(responseInfo);
            } else if(exc.sslError) {
                typeExtension = BaseMessage.TypeExtension.FAILED_SSL;
                sendFailure();
            } else {
                onConnectionFailure();
            }
        } catch(Exception exc) {
            Log2.logger.error(exc, "Exception when executing command");
            sendFailure();
        }

        // Runs after every caught outcome: pending handler callbacks are dropped and the looper is
        // quit, under the same lock that addMessageListener uses.
        synchronized(this.dispatcherState) {
            if(null != this.dispatcherState.handler) {
                this.dispatcherState.handler.removeCallbacksAndMessages(null);
                this.dispatcherState.handler.getLooper().quit();
                this.dispatcherState.stopped = true;
            } else {
                Log2.logger.debug("Seems was not started");
            }
        }
        // sendMessage and addMessageListener both read this field, so they need to run before this
        // point.
        this.dispatcherState = null;
        return result;
    }

}
