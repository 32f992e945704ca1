/*
 * Builds "Name[a=x, b=y]" by pairing semicolon-separated names with slots by index. Names "a;b"
 * with slots {1, 2} on class Foo give Foo[a=1, b=2].
 */
package app.zenleren.presenters;

public final class ObjectToString {

    public static String format(Object[] slots, Class<?> c, String attributeNames) {
        // An empty name string gives no attributes, so the output is just "Foo[]".
        String[] attributes = attributeNames.isEmpty()
                ? new String[0]
                : attributeNames.split(";");
        var sb = new StringBuilder();
        sb.append(c.getSimpleName()).append("[");
        for (int i = 0; i < attributes.length; i++) {
            sb.append(attributes[i]).append("=").append(slots[i]);
            if (i != attributes.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
