package com.zenbelor.scanner.model;

import java.util.List;

/**
 * Baidu image-classify reply whose result is a list of named guesses, best first.
 */
public abstract class NameResults extends JsonParcelable {
    /**
     * Null when the reply has no result list.
     */
    public List<Name> result;

    public static class Name {
        public String name;
    }
}
