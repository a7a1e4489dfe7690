package com.belmelia.salesservices

import android.content.Context
import android.graphics.Bitmap
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.Area
import com.belmelia.salesservices.entity.City
import com.belmelia.salesservices.entity.Contract
import com.belmelia.salesservices.entity.ServicePackage
import androidx.core.content.ContextCompat
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ContractActivity : BaseActivity() {

    private val activity = this@ContractActivity

    private inner class CityItemClickListener : AdapterView.OnItemClickListener {

        private inner class CitySuggestionAdapter(private val areas: List<Area>,
                                                  context: Context,
                                                  resource: Int,
                                                  items: List<String>) : ArrayAdapter<String>(context, resource, items) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

                val view = super.getView(position, convertView, parent)
                val tv = view as TextView
                tv.textSize = 16f
                tv.setTextColor(ContextCompat.getColor(this@ContractActivity, R.color.colorAccent))
                tv.typeface = appTypeface
                // The flags occupy separate bits, so adding them gives the same value as a bitwise
                // or.
                tv.gravity = Gravity.START + Gravity.CENTER_VERTICAL
                return view
            }
        }

        /**
         * Keeps only the areas whose cityId matches the city whose name is in the city field. If
         * no city name matches, the comparison falls back to 0, so only areas with cityId 0 are
         * kept.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            val allAreas = areaList.value
            allAreas?.let {
                val context = baseContext
                val cityAreas = mutableListOf<Area>()
                it.forEach { area ->
                    val cityId = area.cityId
                    // The typed text is read on every pass of the loop, so the match uses whatever
                    // is in the field when the item is clicked.
                    val selectedCityName = findViewById<AutoCompleteTextView>(R.id.tvCityAutoComplete).text.toString()
                    val selectedCity: City? = cityList.value?.firstOrNull { it.cityName == selectedCityName }
                    if (cityId == selectedCity?.cityId ?: 0)
                        cityAreas.add(area)
                }
                val areaListStrings = cityAreas.map { area -> area.areaName }
                areaAdapter = CitySuggestionAdapter(allAreas, context, android.R.layout.simple_dropdown_item_1line, areaListStrings)
            }
            findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).setAdapter(areaAdapter)
            findViewById<AutoCompleteTextView>(R.id.tvAreaAutoComplete).requestFocus()
        }
    }

    /**
     * Logs the throwable and shows its message in a long toast on the owning activity.
     */
    private class ContractSaveErrorHandler(private val activity: ContractActivity) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            Toast.makeText(activity.activity, "Error Saving contract:\n ${exception.localizedMessage}", Toast.LENGTH_LONG).show()
        }

    }


    private object LetterOnlyInputFilter : InputFilter {

        override fun filter(source: CharSequence,
                            start: Int,
                            end: Int,
                            dest: Spanned,
                            dstart: Int,
                            dend: Int): CharSequence? {
            // One character that is neither a letter nor a space rejects the whole inserted chunk,
            // because returning "" drops it. Returning null keeps the input unchanged.
            for (i in start until end) {
                if (!Character.isLetter(source[i]) && !Character.isSpaceChar(source[i])) {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Sorts by pkid. Any element that is not a ServicePackage throws ClassCastException.
     */
    class ItemValueComparator<T> : Comparator<T> {

        override fun compare(a: T, b: T): Int {
            val one = (a as ServicePackage).pkid
            val two = (b as ServicePackage).pkid
            return compareValues(one, two)
        }
    }

    private suspend fun saveContract(context: Context, contract: Contract, activity: ContractActivity, handler: CoroutineExceptionHandler, message: String) {
        val saved = coroutineScope {
            async(Dispatchers.IO + handler) {
                try {
                    // When editing an existing contract (id above 0), the old row is deleted
                    // before the new one is inserted. This leaves a single stored copy.
                    if(activity.getContractId()>0){
                        AppRepository(context).deleteContract(activity.getContractId())
                    }
                    AppRepository(context).insert(contract)
                    true
                } catch (e: Exception) {
                    false
                }
            }.await()
        }
        if (saved) {
            activity.sendSmsMessage(message)
            Toast.makeText(context, "Contract Saved", Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }

    /**
     * Compression runs on the IO dispatcher. It scales to the given width and height, re-encodes
     * as JPEG at imageQuality and writes the result to destinationPath.
     */
    private suspend fun compressImage(activity: ContractActivity,
                                      path: String,
                                      imageWidth: Int,
                                      imageHeight: Int,
                                      imageQuality: Int, destinationPath: File): File = withContext(Dispatchers.IO) {
        Compressor.compress(activity, File(path)) {
            default(imageWidth, imageHeight, Bitmap.CompressFormat.JPEG, imageQuality)
            destination(destinationPath)
        }
    }
}
