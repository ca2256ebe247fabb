package com.belretec.VxDCOMWizard.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Copies a template to an output file line by line, replacing %TOKEN% markers. Subclasses supply
 * the tokens and may mark blocks.
 */
public abstract class TemplateFileParser {

    public static class Token {

        public Token(String token, String replace) {
            setStr(token, replace);
        }

        public Token() {
            setStr(null, null);
        }

        /*
        ** Sets the string that is matched to 'token' and the string that
         * replaces it 'replace'
        */
        public void setStr(String token, String replace) {
            if (token == null) {
                strToken = null;
            } else {
                strToken = new String(token);
            }

            if (replace == null) {
                strReplace = null;
            } else {
                strReplace = new String(replace);
            }
        }

        /*
        ** Sets the string to strip off
        */
        public void setStr(String token) {
            setStr(token, null);
        }

        /*
        ** Matches the line and returns new line
        ** if there was a match otherwise it returns
        ** null
        */
        public String match(String line) {
            String newStr;

            newStr = null;

            // Matches only at the start of the given text; parse passes every suffix of a line.
            // For example, token "NAME" with replacement "Foo" turns "%NAME%Bar" into "FooBar".
            if (line.startsWith(new String('%' + strToken + '%'))) {
                // The + 2 skips the two percent signs around the token.
                newStr = new String(replace() + line.substring(strToken.length() + 2));
            }

            return newStr;
        }

        /*
        ** Returns TRUE if this is the start of a block that should not be
         * parsed
        */
        public boolean startBlock(String line) {
            // The base token never opens or closes a block; subclasses override these.
            return false;
        }

        /*
        ** Returns TRUE if this is the end of a block that should not be parsed
        */
        public boolean endBlock(String line, BufferedReader in) throws java.io.IOException {
            return false;
        }

        /*
        ** Returns the string that replaces this token, or "" for a token that is stripped off
        */
        public String replace() {
            return (strReplace == null) ? "" : strReplace;
        }

        /*
        * Returns the string that this token matches to
        */
        public String stringTo() {
            return new String(strToken);
        }

        private String strToken;

        private String strReplace;

    };

    public TemplateFileParser() {
        tokens = null;
    }

    public void setTokens(Token[] t) {
        tokens = t;
    }

    /*
    ** Parses the str and returns the parsed string or null. If this returns
     * null then it is assumed that the calling method will parse
     * until it finds a matching token to the one that caused the
     * object to return null;
    */
    public String parse(String line, BufferedReader in) throws java.io.IOException {
        // setTokens must have been called first. After a replacement, the rebuilt line is parsed
        // again from the start, so tokens inside replacement text are expanded too. That recursive
        // pass has no reader, so endBlock sees null. An empty line is returned as a copy without
        // consulting any token.
        int line_pos;
        String line_temp;

        /*
        ** Go through each of the tokens and see if we find a string
        */
        for (line_pos = 0; line_pos < line.length(); line_pos++) {
            // When several tokens could match at one position, the earlier token in the array
            // wins.
            for (int j = 0; j < tokens.length; j++) {
                if (tokens[j].startBlock(line.substring(line_pos))) {
                    return null;
                } else if (tokens[j].endBlock(line.substring(line_pos), in)) {
                    return null;
                } else {
                    line_temp = tokens[j].match(line.substring(line_pos));

                    if (line_temp != null) {
                        if (line_pos > 0) {
                            // The text before the marker is kept. For example, "x %A%y" with A
                            // replaced by "1" becomes "x 1y".
                            return parse(new String(line.substring(0, line_pos) + line_temp));
                        } else {
                            return parse(new String(line_temp));
                        }
                    }
                }
            }
        }
        return new String(line);
    }

    /*
    ** Calls parse(String, BufferedReader) with no BufferedReader
    */
    public String parse(String line) throws java.io.IOException {
        return parse(line, null);
    }

    public String endOfLineSequence() {
        return "\n";
    }

    /*
    ** Main method for parsing specified file
    */
    public void parse(File in, File out) throws Exception {
        // A null from parse opens a block. Following lines are copied until a line whose parse
        // also returns null, and that closing line is not written. Any output line that still
        // contains %NULL% after substitution is dropped.
        try {

			/*
			** Go through each line of the file
			*/
            BufferedReader fin = new BufferedReader(new FileReader(in), BUFFER_SIZE);

            PrintWriter fout = new PrintWriter(new BufferedWriter(new FileWriter(out)));

            String line;

            while ((line = fin.readLine()) != null) {
                // The mark lets a token's endBlock read ahead and reset to this point. Reading
                // more than BUFFER_SIZE characters past it makes the reset fail.
                fin.mark(BUFFER_SIZE);

				/*
				** Scan the line for a token to turn on the ignore block
				*/
                line = parse(line, fin);

                if (line == null) {
                    while ((line = fin.readLine()) != null) {
                        if ((line = parse(line, fin)) == null) {
                            break;
                        }

                        if (!searchStr(line, NULL_LINE)) {
                            fout.write(line);

                            fout.write(endOfLineSequence());
                        }
                    }
                } else {
                    if (!searchStr(line, NULL_LINE)) {
                        fout.write(line);

                        fout.write(endOfLineSequence());
                    }
                }
            }

            fout.flush();

            fout.close();

            fin.close();
        } catch (FileNotFoundException fe) {
            // Both I/O failures are rethrown as a plain Exception carrying only the message.
            throw new Exception(fe.getMessage());
        } catch (IOException fe) {
            throw new Exception(fe.getMessage());
        }
    }

    public static final String NULL_LINE = new String("%NULL%");

    private boolean searchStr(String whole, String search) {
        // Stops once fewer characters remain than the search string has, so a line shorter than
        // %NULL% never matches.
        for (int i = 0; i <= whole.length() - search.length(); i++) {
            if (whole.substring(i).startsWith(search)) {
                return true;
            }
        }

        return false;
    }

    private final int BUFFER_SIZE = 1024;

    private Token[] tokens;

} 
/* 
** End of TemplateFileParser
*/
