package database;

import com.google.android.gms.internal.measurement.K1_2;

import completers.Completer;
import methods.MethodResult;

// Kind 0 hands the Dart side's answer to the transaction waiting on the completer in state.s.
public class TransactionReply implements MethodResult {
    public final int kind;
    public final K1_2 state;

    public TransactionReply(int kind, K1_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void success(Object result) {
        // Other kinds ignore the result.
        if (kind == 0) {
            ((Completer) state.s).set(result);
        }
    }

    @Override
    public void error(String code, String message, Object details) {
        // Errors become a DatabaseError with code -999 and the message "code: message"; details
        // are dropped.
        if (kind == 0) {
            ((Completer) state.s).setException(new DatabaseError(-999, code + ": " + message));
        }
    }
}
