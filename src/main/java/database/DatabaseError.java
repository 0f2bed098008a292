/*
 * Checked exception that carries an int error code alongside its message.
 */
package database;

public class DatabaseError extends Exception {
    public final int code;

    public DatabaseError(int code, String message) {
        super(message);
        this.code = code;
    }
}
