/*
 * Fetches the animated images of one sticker pack on demand and publishes them through
 * animatedModels. Nothing loads at creation. The caller must call getList with a pack id, which
 * POSTs that id to the detail URL. The success callback reads the "Animated" array into
 * AnimatedImageModel items and replaces the list in one assignment. With several calls, whichever
 * response comes last is what remains. onCleared stops the shared queue.
 */
package com.zennevik.animatedstickerforwhatsapp.viewModels

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.zennevik.animatedstickerforwhatsapp.Constants
import com.zennevik.animatedstickerforwhatsapp.model.AnimatedImageModel
import org.json.JSONException
import org.json.JSONObject

class StickerDetailViewModel(application: Application) : AndroidViewModel(application) {


    var animatedModels = MutableLiveData<ArrayList<AnimatedImageModel>>()
    // One queue for every getList call, stopped with the ViewModel.
    private val requestQueue = Volley.newRequestQueue(application)
    init {
        // Seeds an empty list, so observers see a non-null value before getList is called.
        animatedModels.value = ArrayList()
        animatedModels.value?.clear()
    }

    /**
     * Each call queues a new request. Earlier results stay visible until a response replaces them.
     */
    fun getList(id:String) {
        getListJSON(getApplication(),id)
    }

    private fun getListJSON(context: Context, pack_id:String) {
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.DETAIL_JSON_URL,
                Response.Listener { response ->
                    try {
                        val list = ArrayList<AnimatedImageModel>()
                        val jsonObject = JSONObject(response)
                        // The response must be an object with an "Animated" array. If the key or
                        // any field is missing, a JSONException is thrown and the previous list is
                        // kept.
                        val jsonArray = jsonObject.getJSONArray("Animated")
                        for (i in 0 until jsonArray.length()) {
                            val model = jsonArray.getJSONObject(i)
                            val id = model.getString("id")
                            val gifUrl = model.getString("gif_image")
                            val pngUrl = model.getString("png_image")
                            list.add(AnimatedImageModel(id,gifUrl,pngUrl))
                        }
                        animatedModels.value = list
                        Log.d("check","list models added")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
               
           
        }, { error ->
            Toast.makeText(context, "Problem with Internet connection.", Toast.LENGTH_SHORT).show()
            error.printStackTrace()
        }
        ) {
            // Volley sends this map as the form-encoded POST body, so the server gets sticker_id
            // set to the given pack id.
            override fun getParams(): Map<String, String> {
                val userData = HashMap<String, String>()
                userData.put("sticker_id",pack_id)
                return userData
            }
        }
        requestQueue.add(stringRequest)
    }

    override fun onCleared() {
        // Stopping the queue ends its dispatch threads, so requests still waiting are not carried
        // out after the ViewModel is gone.
        requestQueue.stop()
    }

}
