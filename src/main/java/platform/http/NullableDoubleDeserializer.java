/*
 * Fastjson deserializer that turns a JSON field into a NullableDouble; Http.init registers it
 * globally.
 */
package platform.http;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;

public class NullableDoubleDeserializer implements ObjectDeserializer {
    public final static NullableDoubleDeserializer INSTANCE = new NullableDoubleDeserializer();

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        final JSONLexer lexer = parser.lexer;
        // Numeric literals are read straight from the lexer text, e.g. 12 becomes 12.0 and 3.5
        // stays 3.5, and the lexer then moves on, expecting a comma.
        if (lexer.token() == JSONToken.LITERAL_INT) {
            String val = lexer.numberString();
            lexer.nextToken(JSONToken.COMMA);
            return (T) new NullableDouble(Double.parseDouble(val));
        } else if (lexer.token() == JSONToken.LITERAL_FLOAT) {
            String val = lexer.numberString();
            lexer.nextToken(JSONToken.COMMA);
            return (T) new NullableDouble(Double.parseDouble(val));
        } else {
            // Any other token, such as null or a string, is parsed generically; null gives the
            // empty form, and other values go through fastjson's double cast.
            Object value = parser.parse();
            if (value == null) {
                return (T) new NullableDouble();
            } else {
                final Double dbl = TypeUtils.castToDouble(value);
                if (dbl == null) {
                    return (T) new NullableDouble();
                } else {
                    return (T) new NullableDouble(dbl);
                }
            }
        }
    }

    /**
     * Tells fastjson that an integer literal is the expected first token.
     */
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }
}
