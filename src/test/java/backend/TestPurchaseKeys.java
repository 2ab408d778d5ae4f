package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Test-only private half of the stand-in backend's purchase key pair (RSA, SHA1withRSA signatures):
 * signs a purchase's original JSON the way the store would, so a test may play a paid purchase.
 */
public final class TestPurchaseKeys {

    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCiCIhmcaeVIrw7/njuPPpzpoDPWzO21HQbrQqxkryQjlkDGCpi"
            + "lVnyjIeAsr+8u/LbVkcFadJ3gyvaZQIWI67PE/Cb6jwm0vxCkI/5d2uVjVvWBQ50IM/BO+aXd+JV/45YD/Tpy2zf3uDEAxM9SPDG"
            + "G/N8fqy6TRB5q8WnoexOnmEVMl3sisCVyEJRma4X24luTtJviLQu1ozg28TuPBL4yfIipKVy6BpjdkFLjKFiO6A8WB8qBn1yfoGd"
            + "8hdysqSyy2xbmLLfrcW7gyd7wSPzPbZ10lGxvf0fC+BNhGHnT3AYQMMf02wSKezCZ2v63v5X4Irk66RC++At7L9vxK3cVuKNVSLF"
            + "ggEABMDqNjplZ8SrWQVrgLnJ7O3lbmag9TCMb7lDmodncrKMTXFsubpFOcciMBq/8B+Y6PYHw1FHqghZ4kBGYN4e8QXjMpSv/kMj"
            + "QbwzA2KPk8mwhDviYvuUEjXb88+1IUl5/Y/jvBSq6xXcncVmvfaHLqQCvDtOcoUXITQ16H1Y61Zr8aesWugVXM3PacSCAiVVa/Zv"
            + "ZywTWU5d9vaf9MyPapSRF6+86hqT8dcMZsWiZv6aYS4J+mhKKLoLfzbYGE5LTMJbQL9NOjQU0jgJ9wNuhbSoZvC97T3n/cx7VIs9"
            + "78uS/rIEQPl8dj3yyQoxnyBSTBJNwJk1/ETo47K+rISQnHCJxEWXnDn5+eVtYH1L7P7ORdUTgoRQzx0+pERBKW0iQTO6QWx+h/JS"
            + "pvpDjFaRyNCMQd5DoQX/Ihan3tpGD4CVnvR1uj1BwRoz3LFgLeaoYCzK/RPR9zfCC1LdRVVl3dwe65TrGUw0kwC9JnvouWV6rYgd"
            + "KZTj47n8eGUMmFzf1trm1MSDmSQ+mV5im3j9UgNwltlewjDGnKnF3sYLRlqjAoyMNxii5xzjwN6HL8DJ4RrUzbBNrhYhgE7eMpqm"
            + "2hbJ8nzQ4oe2pLMREvVQ1h0efyl4VHBXzgG2xAUcldvtfOIq/oNeDIzlgX5hyVnzauit+R3D47+l0kNUVPcxpA6NYG1k9Bcz1DWU"
            + "gB+4meT4bKpB9dEPfGLS5zcARzTpEvOEmWE7cFj8IsvhCmFDIxFVpkav24RSvG2wvag9wGOcwwnapN9GPi7LKQTIrOifN/4M+DsN"
            + "SATjrsflKOUYLb3mFfmspeR2plmH1XMqLyB4m8C8bKOeLflj8LD+PuJS9LrT1wFMHKWMKD/sQuSMYzyuJmzO1ofsa23YR+MzMKXS"
            + "3k7QWBKvKXcOPLyNna4nw63x6IaUQzyVWVBMXTx1PhjWfDu3IWMLu1nIR5D9qB3Lz0cIcitJU8piDjOmNMICn3kTsrzlxqOdMfZB"
            + "YE0xBcE9gDMHra+WtZP3bLtXinG4t91FprWYSLNtLQh4Au3QaERWaf2gGUKYiSJSfawKL1ewgfEbLDJflB6BBC4aq/PwsoQLQBG7"
            + "fiEJWk3vgg/wr+UqYS/uGrTZQ4qO7V4ZGQsO8YgUkouIq3v386EX0SkbZ4104OBp98PlE30BZ6ACTtokIrKt48aKkkrdtpfgHJdO"
            + "oB5v+kJPr4+9iBZt6jK0Env=";

    private TestPurchaseKeys() {
    }

    /** Base64 SHA1withRSA signature of the UTF-8 bytes of {@code originalJson}. */
    public static String sign(String originalJson) {
        // Any key or algorithm failure is a test setup error, so all exceptions are wrapped as
        // IllegalStateException and fail the calling test at once.
        try {
            // Decoded and parsed again on each call. A damaged key string throws here and reaches
            // the caller through the IllegalStateException below.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            // A null originalJson throws NullPointerException here, which the catch below also
            // wraps.
            signature.update(originalJson.getBytes(StandardCharsets.UTF_8));
            // Uses standard Base64 with padding, not the URL-safe alphabet.
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
