package com.fennorex.app.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for Retrofit's replies. A reply is parsed as it stands, whatever its code, so
 * callers see a refusal in onNext through DataBase.isOk and getMsg; only unreadable JSON ends in
 * onError. Request bodies are built by the callers as RequestBody, which Retrofit sends as is.
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return value -> {
            try {
                return adapter.fromJson(value.charStream());
            } finally {
                value.close();
            }
        };
    }
}
