package online.lanvavex.app

import android.util.Base64
import android.util.Log
import online.lanvavex.app.DataModels.TranslationTableJson
import online.lanvavex.app.data.local.PaperCache
import online.lanvavex.app.presentation.di.Injector

/**
 * Holds backend translations in a disk cache keyed by translation code.
 */
object TranslationTable 
{
	val cache = PaperCache<MutableMap<String, String>>("translationTable", LinkedHashMap<String, String>().javaClass)
	val userSettingsRepository = Injector.getInstance().provideApplicationComponent().userSettingsRepository

	val translationTableHash: String
		get() = Preferences.translationTableHash

	// Calling init() only forces the object and its fields to be created.
	@Suppress("EmptyMethod")
    fun init() {
		// вызов нужен только для инициализации полей объекта
	}

	fun setData(translationTableJson: TranslationTableJson) 
    {
		// The payload is Base64 of UTF-8 text, with one line of the form "key: 'value'" per entry.
		val decoded = Base64.decode(translationTableJson.translationTable, Base64.DEFAULT)
		val table = String(decoded, Charsets.UTF_8)
		// With an empty hash the cache stays unchanged, but the empty hash is still stored.
		if (translationTableJson.translationTableHash.isNotEmpty()) 
        {
			// Lines without ':' are dropped. Each line splits at the first colon, so values may
			// contain colons. For a duplicate key, the last line wins.
			cache.value = table.trim().lines().filter { it.contains(':') }.associate { line ->
                // 0. Пример строки
                // appName: 'LanvaVex'
                //
			    // 1. Значения в кавычках, а сами кавычки можно экранировать, как в бэкенде
                //
			    // 2. Пока считаем, что в кавычках значение всегда. Без кавычек попробуем пока не делать
                //
                // 3. В значениях можно использовать следующие последовательности из двух символов:
                // \n - означает перенос на новую строку
                // \r - означает возврат каретки
                // \" - означает одну двойную кавычку
                // \' - означает одну одинарную кавычку

                val ind = line.indexOf(':')

			    var key = line.substring(0 until ind).trim()
			    var value = line.substring(ind + 1).trim()

                // если value оказался в апострофах, то убираем их
			    if (value.length >= 2 && value[0] == '\'' && value[value.length - 1] == '\'')
                {
			        // Only single quotes are stripped, so double-quoted values keep their quotes.
			        value = value.substring(1, value.length - 1)
                }

			    value = value.replace("\\n", "\n")
			    value = value.replace("\\r", "\r")
			    value = value.replace("\\\"", "\"")
			    value = value.replace("\\\'", "\'")

			    Pair(key, value)
			}.toMutableMap()
		}
		Preferences.translationTableHash = translationTableJson.translationTableHash
	}

	fun getString(code: String): String? 
    {
		var result = cache.value?.get(code)
		// In show-codes mode a known key returns itself, while an unknown key still returns null.
		if (userSettingsRepository.isShowTranslationCodes && cache.value?.containsKey(code) == true) 
        {
			result = code
		}

		return result
	}

	fun getString(stringId: Int): String 
    {
        val commonCode = TranslationCodes.getCommonCode(stringId)

        // если в кеше переведенных есть такой ключ и включен режим показа ключей, то печатаем этот ключ
        // даже если из бэкенда пришел такой же ключ и изменил кеш переведенных так, что там теперь нормального перевода
        // то здесь все равно покажется переведенная строка (сокращенный ключ)
		if (userSettingsRepository.isShowTranslationCodes && cache.value?.containsKey(commonCode) == true)
        {
			return commonCode
		}

        // если нет кода
        if(commonCode.isEmpty())
        {
            return LanvaVexApplication.instance.getBaseResources().getString(stringId)
        }
        else
        {
            // получаем из кеша переведенных текущий язык
            var translatedString = getString(commonCode)

            // если из кеша переведенных текущий язык не пришел
            if(translatedString == null || translatedString.isEmpty())
            {
                // An empty or missing translation falls back to the base resources. If that lookup
                // throws, an empty string is returned.
                try
                {
                    // берем с базовыми ресурсами
                    return LanvaVexApplication.instance.getBaseResources().getString(stringId)
                }
                catch(e: Exception)
                {
                    Log.e("lanvavex", e.toString())
                    translatedString = ""
                }
            }

            return translatedString!!
        }
	}
}
