package com.belretec.tornado.project.utils;

import java.io.File;

/**
 * A java.io.File named by a path string; FileParser reads only its name.
 */
public class ExtendedFile extends File {
    public ExtendedFile (String pathname) {
        super (pathname);
    }
}
