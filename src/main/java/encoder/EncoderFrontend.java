/*
 * Holds a reference to one EncoderCore in a mutable public field.
 */
package encoder;

public class EncoderFrontend {
    public EncoderCore encoder;
}
