/*
 * Downloads the list of sticker packs as soon as the ViewModel is created and publishes it through
 * listModels. A Volley GET request is sent to the fixed list URL. Its success callback turns each
 * JSON array entry into a ListModel and swaps the whole list in at once. Until then, observers see
 * an empty list. A parse error keeps that empty list, and a network error shows a toast.
 */
package com.zennevik.animatedstickerforwhatsapp.viewModels

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.zennevik.animatedstickerforwhatsapp.Constants
import com.zennevik.animatedstickerforwhatsapp.model.ListModel
import org.json.JSONArray
import org.json.JSONException

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Always holds a non-null list after init. A successful response replaces the list object
     * rather than adding to it.
     */
    var listModels = MutableLiveData<ArrayList<ListModel>>()
    init {
        // Sets the empty value before the request is queued, so an observer attached right away
        // never gets null.
        listModels.value = ArrayList()
        listModels.value?.clear()
        // The request starts once per ViewModel instance, so a configuration change that keeps the
        // ViewModel does not download again.
        getListJSON(application)
    }

    private fun getListJSON(context: Context) {
        val stringRequest = StringRequest(Request.Method.GET, Constants.LIST_JSON_URL,
                { response ->
                    try {
                        // Entries are collected into a local list and published only after every
                        // entry parses. A JSONException in any entry throws away the whole batch.
                        val list = ArrayList<ListModel>()
                        val jsonArray = JSONArray(response)
                        for (i in 0 until jsonArray.length()) {
                            val model = jsonArray.getJSONObject(i)
                            val id = model.getString("id")
                            val publisherName = model.getString("publisher_name")
                            val stickerName = model.getString("sticker_name")
                            // Each pack's "stickerimage" array keeps its order. For example, three
                            // objects with "gif_image" give a three-string list.
                            val imageArray = model.getJSONArray("stickerimage")
                            val str_image_array = ArrayList<String>()
                            for (j in 0 until imageArray.length()) {
                                val imageModel = imageArray.getJSONObject(j)
                                val stickerimage = imageModel.getString("gif_image")
                                str_image_array.add(stickerimage)
                            }
                            list.add(ListModel(id,publisherName,stickerName,str_image_array))
                        }
                        // Volley delivers responses on the main thread, so setting value directly
                        // is allowed here.
                        listModels.value = list
                        Log.d("check","list models added")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
        ) { error ->
            Toast.makeText(context, "Problem with Internet connection.", Toast.LENGTH_SHORT).show()
            error.printStackTrace()
        }
        Volley.newRequestQueue(context).add(stringRequest)
    }

}
