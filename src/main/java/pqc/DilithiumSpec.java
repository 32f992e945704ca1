/*
 * Three Dilithium parameter specs held as constants and registered under lowercase names in a
 * static map. The private constructor keeps these the only instances, and each takes its name from
 * its parameter object's b() through q_2.k.
 */
package pqc;

import ge.q_2;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import wc.c_2;

public class DilithiumSpec implements AlgorithmParameterSpec {
    public static final DilithiumSpec DILITHIUM2 = new DilithiumSpec(c_2.d);
    public static final DilithiumSpec DILITHIUM3 = new DilithiumSpec(c_2.e);
    public static final DilithiumSpec DILITHIUM5 = new DilithiumSpec(c_2.f);
    private static Map ALGORITHMS = new HashMap<String, DilithiumSpec>();
    private final String name;

    static {
        ALGORITHMS.put("dilithium2", DILITHIUM2);
        ALGORITHMS.put("dilithium3", DILITHIUM3);
        ALGORITHMS.put("dilithium5", DILITHIUM5);
    }

    private DilithiumSpec(c_2 dilithiumParameters) {
        this.name = q_2.k(dilithiumParameters.b());
    }
}
