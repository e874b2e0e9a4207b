/*
 * Line types, each mapped to a fixed integer code that getValue returns.
 */
package app.talnolor;

public enum LineType implements ValueEnum {

    TYPE_UNKNOWN(0x00),
    TYPE_THIN (0x01),
    TYPE_THICK(0x02),
    TYPE_GMV(0x03);
    
    public final int value;
    
    LineType(int value) {
        this.value = value;
    }
    
    @Override
    public final int getValue() {
        return value;
    }
}
