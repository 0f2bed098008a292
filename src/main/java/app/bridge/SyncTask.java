/*
 * A deferred write of the user id, where kind 6 is the only kind handled and any other kind does
 * nothing.
 */
package app.bridge;

import state.UserState;

// Kind 6 writes a marked user id through to the user's store and clears the mark.
public class SyncTask implements Runnable {
    public final int kind;
    public final UserState userState;

    public SyncTask(int kind, UserState userState) {
        this.kind = kind;
        this.userState = userState;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                // A one-element array that get fills with the mark as an out-parameter.
                boolean[] marked = new boolean[1];
                String id;
                // Reading the id and clearing its mark under one lock keeps any other writer that
                // locks userId from slipping a change in between the two steps.
                synchronized (userState.userId) {
                    id = userState.userId.get(marked);
                    if (!marked[0]) {
                        // No mark means nothing is pending, so the store is left untouched.
                        return;
                    }
                    userState.userId.set(id, false);
                }
                // The store write runs after the lock is released.
                userState.store.put("user_id", id);
                break;
        }
    }
}
