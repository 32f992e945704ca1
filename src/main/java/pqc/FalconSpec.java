/*
 * Two Falcon parameter specs held as constants and registered in a static map under hyphenated
 * lowercase names. The private constructor keeps these the only instances, setting name from the
 * parameter object's b() through q_2.k.
 */
package pqc;

import ge.q_2;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

public class FalconSpec implements AlgorithmParameterSpec {
    public static final FalconSpec FALCON512 = new FalconSpec(yc.b_2.g);
    public static final FalconSpec FALCON1024 = new FalconSpec(yc.b_2.q);
    private static Map ALGORITHMS = new HashMap<String, FalconSpec>();
    private final String name;

    static {
        ALGORITHMS.put("falcon-512", FALCON512);
        ALGORITHMS.put("falcon-1024", FALCON1024);
    }

    private FalconSpec(yc.b_2 falconParameters) {
        this.name = q_2.k(falconParameters.b());
    }
}
