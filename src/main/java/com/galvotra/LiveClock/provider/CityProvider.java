package com.galvotra.LiveClock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Read-only search suggestion provider over the "city" table; insert, update and delete always
 * throw.
 */
public class CityProvider extends ContentProvider
{
    private static CityDatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher;
    /**
     * Maps suggestion column names to SQL on the city table. Columns left out of the map are
     * rejected by the query builder.
     */
    private static HashMap projectionMap;
 
    static 
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 covers suggestion queries with or without a trailing query term. Code 1 covers
        // shortcut refreshes.
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_query", 0);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_query/*", 0);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_shortcut", 1);
        uriMatcher.addURI("com.galvotra.LiveClock.city", "search_suggest_shortcut/*", 1);
        projectionMap = new HashMap();
        projectionMap.put("_id", "rowid as _id");
        projectionMap.put("suggest_text_1", "name as suggest_text_1");
        projectionMap.put("suggest_text_2", "tzid as suggest_text_2");
        // The intent data joins name and tzid with '#', e.g. "Lisbon#Europe/Lisbon".
        projectionMap.put("suggest_intent_data", "name||'#'||tzid as suggest_intent_data");
        projectionMap.put("suggest_intent_data_id", "rowid AS suggest_intent_data_id");
        projectionMap.put("suggest_shortcut_id", "rowid AS suggest_shortcut_id");        
    }

    public CityProvider()
    {
    }
 
    @Override
    public int delete(Uri uri, String s, String as[])
    {
        throw new UnsupportedOperationException();
    }
 
    @Override
    public String getType(Uri uri)
    {
        switch(uriMatcher.match(uri)) {
        case 0: // '\0'
            return "vnd.android.cursor.dir/vnd.android.search.suggest";

        case 1: // '\001'
            return "vnd.android.cursor.item/vnd.android.search.suggest";            
        }

        // Any URI that matches neither code is rejected here.
        throw new IllegalArgumentException((new StringBuilder("Unknown URL ")).append(uri).toString());
    }
 
    @Override
    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        throw new UnsupportedOperationException();
    }
 
    @Override
    public synchronized boolean onCreate()
    {
        // The helper is static, so creating another provider instance replaces it for all
        // instances.
        dbHelper = new CityDatabaseHelper(getContext());
        return true;
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Callers may not pass their own filter, arguments or order; the filter comes only from
        // the URI.
        if(!TextUtils.isEmpty(selection))
            throw new IllegalArgumentException((new StringBuilder("selection not allowed for ")).append(uri).toString());
        if(selectionArgs != null && selectionArgs.length != 0)
        {
            throw new IllegalArgumentException((new StringBuilder("selectionArgs not allowed for ")).append(uri).toString());
        } 

        if(!TextUtils.isEmpty(sortOrder))
            throw new IllegalArgumentException((new StringBuilder("sortOrder not allowed for ")).append(uri).toString());

        Cursor localCursor = null;
        switch(uriMatcher.match(uri))
        {
        case 0:
            String str3;
            // Only a path with a segment after search_suggest_query carries a term; without one,
            // every city row is returned.
            if(uri.getPathSegments().size() > 1)
            {
                str3 = uri.getLastPathSegment().toLowerCase();
            } else
            {
                str3 = null;
            } 
            String str5;
            if(str3 == null)
            {
                str5 = null;
            } else
            {
                // A full-text MATCH against name, so the city table must be a full-text search
                // table.
                str5 = "name MATCH ?";
            } 
            String[] arrayOfString1;
            if(str3 == null)
            {
                arrayOfString1 = null;
            } else
            {
                // The trailing '*' turns the term into a prefix match, e.g. "lis" becomes "lis*".
                arrayOfString1 = new String[] {
                    (new StringBuilder(String.valueOf(str3.toLowerCase()))).append("*").toString()
                }; 
            } 
            SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
            sqlitequerybuilder.setTables("city");
            sqlitequerybuilder.setProjectionMap(projectionMap);
            Cursor localCursor2 = sqlitequerybuilder.query(dbHelper.getReadableDatabase(), projection, str5, arrayOfString1, null, null, null);
            if(localCursor2 == null)
                break;
            // An empty result is closed and null is returned, not an empty cursor.
            if(!localCursor2.moveToFirst())
            {
                localCursor2.close();
                break;
            }
            localCursor = localCursor2;
            break;

        // Shortcut lookups always return null; the term read below is not used.
        case 1:
            String str2;
            if(uri.getPathSegments().size() > 1)
            {
                str2 = uri.getLastPathSegment();
            } else
            {
                str2 = null;
            } 
            break;

        default:
            throw new IllegalArgumentException((new StringBuilder("Unknown URL ")).append(uri).toString());
        }
        return localCursor;
    }
 
    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String as[])
    {
        throw new UnsupportedOperationException();
    }

}
