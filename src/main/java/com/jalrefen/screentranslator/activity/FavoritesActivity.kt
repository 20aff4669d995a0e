/*
 * Lists favourite translations in a RecyclerView and filters them as the search text changes.
 * favoriteItems holds every favourite; the FlexibleAdapter shows the subset that matches the
 * current query. updateFavorites rebuilds that list from the database and applies the query again.
 */
package com.jalrefen.screentranslator.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import com.jalrefen.screentranslator.R
import com.jalrefen.screentranslator.adapter.FavoriteTranslateEntityItem
import com.jalrefen.screentranslator.db.DatabaseHelper
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.sql.SQLException
import java.util.ArrayList

/**
 * The translations marked as favorite, oldest first, filtered by the search text.
 */
class FavoritesActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var list: RecyclerView
    lateinit var search: SearchView
    lateinit var adapter: FlexibleAdapter<FavoriteTranslateEntityItem>
    /**
     * The full, unfiltered list. The adapter's filter is always applied against this list.
     */
    val favoriteItems: MutableList<FavoriteTranslateEntityItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        list = findViewById(R.id.list) as RecyclerView
        search = findViewById(R.id.search) as SearchView

        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.favorites)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        list.layoutManager = LinearLayoutManager(this)
        adapter = FlexibleAdapter(favoriteItems)
        list.adapter = adapter
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves a submit to SearchView, since filtering already runs on
                // every change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The whole list is filtered again on each change, so deleting characters brings
                // back items an earlier query had hidden.
                adapter.setFilter(newText)
                adapter.filterItems(favoriteItems)
                return true
            }
        })
        updateFavorites()
    }

    /**
     * Reloads the favorites from the database, so a row that is no longer a favorite leaves the
     * list, and applies the search text again.
     */
    fun updateFavorites() {
        favoriteItems.clear()
        try {
            // Ascending translation_date puts the oldest favourite first.
            val entities = DatabaseHelper.getInstance(this).getTranslateDao().queryBuilder()
                    .orderBy("translation_date", true).query()
            for (entity in entities) {
                // Favourites are picked in memory from all rows.
                if (entity.isFavorite) {
                    favoriteItems.add(FavoriteTranslateEntityItem.fromEntity(this, adapter, favoriteItems, entity))
                }
            }
        } catch (e: SQLException) {
            // On a query failure the list keeps only the items added before the error.
            e.printStackTrace()
        }
        // The current query is applied to the newly loaded list, so the search stays in effect.
        adapter.setFilter(search.query.toString())
        adapter.filterItems(favoriteItems)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back and returns to the previous screen.
        onBackPressed()
        return true
    }
}
