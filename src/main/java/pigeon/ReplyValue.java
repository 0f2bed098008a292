package pigeon;

import java.io.Serializable;

// The value a Flutter API call answers with.
public class ReplyValue implements Serializable {
}
