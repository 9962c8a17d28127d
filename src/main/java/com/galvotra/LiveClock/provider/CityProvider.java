/*
 * Read-only content provider that answers search-suggestion queries for cities from the "city"
 * table of CityDatabaseHelper's database. A static UriMatcher sends suggest-query URIs to case 0
 * and shortcut URIs to case 1. A projection map turns the standard suggestion column names into
 * SQL over rowid, name and tzid. Only query and getType do work; insert, update and delete throw.
 */
package com.galvotra.LiveClock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class CityProvider extends ContentProvider
{
    /**
     * Static, so every instance in the process shares the helper made by the latest onCreate.
     */
    private static CityDatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher;
    private static HashMap projectionMap;
 
    static 
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 matches the bare suggest-query path and the same path with a trailing search
        // term. Code 1 does the same for shortcut refreshes.
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_query", 0);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_query/*", 0);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_shortcut", 1);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_shortcut/*", 1);
        projectionMap = new HashMap();
        // Keys are the column names callers may ask for. Values are the SQL that replaces them,
        // each aliased back to its key.
        projectionMap.put("_id", "rowid as _id");
        projectionMap.put("suggest_text_1", "name as suggest_text_1");
        projectionMap.put("suggest_text_2", "tzid as suggest_text_2");
        // Joins name and tzid with '#', so name Paris and tzid Europe/Paris give
        // "Paris#Europe/Paris".
        projectionMap.put("suggest_intent_data", "name||'#'||tzid as suggest_intent_data");
        projectionMap.put("suggest_intent_data_id", "rowid AS suggest_intent_data_id");
        projectionMap.put("suggest_shortcut_id", "rowid AS suggest_shortcut_id");        
    }

    public CityProvider()
    {
    }
 
    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        throw new UnsupportedOperationException();
    }
 
    @Override
    public String getType(Uri uri)
    {
        // These are the standard search-suggestion MIME types: a list for queries and a single
        // item for shortcuts.
        switch(uriMatcher.match(uri)) {
        case 0:
            return "vnd.android.cursor.dir/vnd.android.search.suggest";

        case 1:
            return "vnd.android.cursor.item/vnd.android.search.suggest";            
        }

        throw new IllegalArgumentException("Unknown URL " + uri);
    }
 
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }
 
    @Override
    public synchronized boolean onCreate()
    {
        dbHelper = new CityDatabaseHelper(getContext());
        return true;
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Callers may not filter, bind arguments or sort. The only filter comes from the term in
        // the path.
        if(!TextUtils.isEmpty(selection))
            throw new IllegalArgumentException("selection not allowed for " + uri);
        if(selectionArgs != null && selectionArgs.length != 0)
        {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        } 

        if(!TextUtils.isEmpty(sortOrder))
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);

        Cursor cursor = null;
        switch(uriMatcher.match(uri))
        {
        case 0:
            String term;
            // "search_suggest_query/par" has two segments, so the last one is the term. With one
            // segment there is no term, and the query has no WHERE clause.
            if(uri.getPathSegments().size() > 1)
            {
                term = uri.getLastPathSegment().toLowerCase();
            } else
            {
                term = null;
            } 
            String where;
            if(term == null)
            {
                where = null;
            } else
            {
                where = "name MATCH ?";
            } 
            String[] whereArgs;
            if(term == null)
            {
                whereArgs = null;
            } else
            {
                // In SQLite full-text syntax, MATCH with a trailing '*' is a prefix search, so
                // "par" matches names that have a word starting with "par".
                whereArgs = new String[] {
                    term.toLowerCase() + "*"
                }; 
            } 
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("city");
            // With a projection map set, a requested column missing from the map makes the builder
            // throw. A null projection selects every mapped column.
            queryBuilder.setProjectionMap(projectionMap);
            Cursor result = queryBuilder.query(dbHelper.getReadableDatabase(), projection, where, whereArgs, null, null, null);
            if(result == null)
                break;
            // An empty result is closed and null is returned instead of an empty cursor.
            if(!result.moveToFirst())
            {
                result.close();
                break;
            }
            cursor = result;
            break;

        case 1:
            String shortcut;
            if(uri.getPathSegments().size() > 1)
            {
                // The shortcut id is read but no query uses it, so this case always returns null.
                shortcut = uri.getLastPathSegment();
            } else
            {
                shortcut = null;
            } 
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // null means an unmatched search, an empty result or a shortcut request.
        return cursor;
    }
 
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        throw new UnsupportedOperationException();
    }

}
