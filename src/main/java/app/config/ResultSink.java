package app.config;

import java.util.ArrayList;

/**
 * Callback that receives one whole list of results per accept call.
 */
public interface ResultSink {
    void accept(ArrayList results);
}
