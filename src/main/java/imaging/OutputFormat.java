/*
 * Output formats a renderer can be set to: DEFAULT or YUV.
 */
package imaging;

public enum OutputFormat {
    DEFAULT,
    YUV
}
