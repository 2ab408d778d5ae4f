/*
 * Parses config texts with ConfigParser, passing no localization, and checks the ConfigSource it
 * returns: which lines are skipped, how keys and values are split and trimmed, and how sections
 * collect lines. Malformed lines and headers, and a header inside section-only text, raise the
 * reader's exceptions.
 */
package com.garlavo.engine.application.config.parser;

import com.garlavo.engine.application.config.ConfigReader;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.toolkit.util.ContentUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigParserTest {

    private static ConfigSource parse(String text) throws ConfigReader.ReadException {
        return new ConfigParser(ContentUtils.toInput(text), null).parse();
    }

    @Test
    public void commentsAreSkippedAndSectionsCollectTheirLines() throws Exception {
        // Lines starting with # or ; and the blank line add nothing, and " a = 1 " is trimmed to
        // "1". The value of b keeps its second "=", so only the first one splits key from value.
        // The repeated [s] header adds c, with an empty value, to the same section, and [t] stays
        // empty.
        ConfigSource source = parse("# c\n; c\n\n a = 1 \n[s]\nb = x=y\n[t]\n[s]\nc =\n");
        assertEquals("1", source.values.get("a"));
        assertEquals(1, source.values.size());
        assertEquals("x=y", source.sections.get("s").values.get("b"));
        assertEquals("", source.sections.get("s").values.get("c"));
        assertTrue(source.sections.get("t").values.isEmpty());
    }

    @Test(expected = ConfigReader.ReadException.class)
    public void aLineWithoutKeyFailsTheDocument() throws Exception {
        // "just text" has no "=", and it fails the whole parse, not only that line.
        parse("a = 1\njust text\n");
    }

    @Test(expected = ConfigReader.ReadException.class)
    public void anUnclosedHeaderFailsTheDocument() throws Exception {
        parse("[s\nb = 1\n");
    }

    @Test(expected = ConfigReader.SectionReader.SectionReadException.class)
    public void aSectionTextTakesNoHeaders() throws Exception {
        // SectionParser reads the body of one section, so a header line in it is an error.
        new ConfigParser.SectionParser("a = 1\n[s]\n", null).parse();
    }
}
