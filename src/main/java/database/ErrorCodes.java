/*
 * Reads the int code out of a DatabaseError.
 */
package database;

public class ErrorCodes {
    public static int codeOf(DatabaseError error) {
        return error.code;
    }
}
