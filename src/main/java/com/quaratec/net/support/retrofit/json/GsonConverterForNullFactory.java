/*
 * Builds a Retrofit response converter on a Gson that has one extra adapter factory. The factory
 * wraps the adapter of every type except String and Object. When the JSON token is a string, an
 * empty one reads as null, and any other string is handed to the normal adapter as a JSON
 * primitive, so "12" still parses as a number. Tokens that are not strings, and all writes, go
 * straight to the normal adapter.
 */
package com.quaratec.net.support.retrofit.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 响应转换器：除 String 与 Object 外，值为空字符串 "" 的字段按 null 读取
 * （服务器对空对象、空数字可能返回 ""）。
 */
public class GsonConverterForNullFactory extends Converter.Factory {

    public static GsonConverterForNullFactory create() {
        return new GsonConverterForNullFactory(new GsonBuilder()
                .registerTypeAdapterFactory(new EmptyStringAsNullFactory())
                .create());
    }

    private final Gson gson;

    private GsonConverterForNullFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per declared return type and reused for every response of
        // that type.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The finally closes the body even when parsing throws, so the response is
                    // always released.
                    return adapter.read(gson.newJsonReader(value.charStream()));
                } finally {
                    value.close();
                }
            }
        };
    }

    private static class EmptyStringAsNullFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (raw == String.class || raw == Object.class) {
                // Returning null makes Gson fall through to its next factory, so String and Object
                // keep "" as an empty string.
                return null;
            }
            // getDelegateAdapter skips this factory, which keeps the wrapper from wrapping itself
            // without end.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // peek does not consume the token, so the delegate still reads the whole value
                    // itself.
                    if (in.peek() != JsonToken.STRING) {
                        return delegate.read(in);
                    }
                    String text = in.nextString();
                    // The delegate reads the text through a tree reader. For a Double field "3.5"
                    // gives 3.5 and "" gives null, while a string the type cannot take still makes
                    // the delegate throw.
                    return text.isEmpty() ? null : delegate.fromJsonTree(new JsonPrimitive(text));
                }
            };
        }
    }
}
