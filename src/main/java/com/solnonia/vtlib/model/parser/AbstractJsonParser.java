/*
 * Builds one Gson configuration that writes Joda-Time values as their ISO-style strings and reads
 * them back, and that drops a field only when its @Expose annotation turns off that direction. The
 * constructor fills the shared builder and records the runtime type List<clazz>. Each parse or
 * serialize call then creates a fresh Gson from that builder, so adapters a subclass registers
 * through getGsonBuilder() before a call are applied. parseIdLastChangedDateOnly reuses the full
 * parse.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.$Gson$Types;
import com.solnonia.hoslib.model.IModel;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Abstract class that defines how to parse a JSON string into a list of IModel objects with the methods in the
 * IParser interface.
 * 
 * @param <T> the model type
 */
public abstract class AbstractJsonParser<T extends IModel> implements IParser<T> {

	/**
	 * Shared by every call; anything added to it stays for all later create() calls on this
	 * parser.
	 */
	private GsonBuilder gsonBuilder;
	private Type listType;
	private Class<? extends T> clazz;

	protected GsonBuilder getGsonBuilder() {
		return gsonBuilder;
	}

	public AbstractJsonParser(Class<? extends T> clazz) {
		super();
		this.clazz = clazz;

		// Each of the five adapters below pairs a serializer and a deserializer, so a Joda value
		// written by serialize comes back as the same type in parse.
		gsonBuilder = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeSerializer())
				.registerTypeAdapter(DateTimeZone.class, new DateTimeZoneSerializer())
				.registerTypeAdapter(Duration.class, new DurationSerializer())
				.registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
				.registerTypeAdapter(LocalTime.class, new LocalTimeSerializer())
				.addSerializationExclusionStrategy(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						// Fields without @Expose are kept; only an explicit @Expose(serialize =
						// false) removes a field from the output.
						Expose expose = f.getAnnotation(Expose.class);
						if (expose != null && !expose.serialize()) {
							return true;
						}
						return false;
					}

					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						// No whole class is excluded; filtering happens per field only.
						return false;
					}
				})
				.addDeserializationExclusionStrategy(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						// Mirrors the serialize rule: only @Expose(deserialize = false) makes Gson
						// ignore that JSON property while reading.
						Expose expose = f.getAnnotation(Expose.class);
						if (expose != null && !expose.deserialize()) {
							return true;
						}
						return false;
					}

					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						return false;
					}
				});

		// fromJson needs the parameterized type; given the raw List class, Gson would fill the
		// list with generic maps instead of clazz instances. Owner is null because List is not a
		// nested type.
		listType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, new Type[]{clazz});
	}

	@Override
	public List<T> parse(String json, Account account) {
		// Input must be a JSON array; "[{...},{...}]" yields a list of two models, each built as
		// clazz.
		return getGsonBuilder().create().fromJson(json, listType);
	}

	@Override
	public List<T> parseIdLastChangedDateOnly(String json, Account account) {
		// Returns fully populated models, not just id and last-changed date.
		return parse(json, account);
	}

	@Override
	public String serialize(List<T> models) {
		return getGsonBuilder().create().toJson(models);
	}

	class DateTimeSerializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

		@Override
		public JsonElement serialize(DateTime src, Type typeOfSrc,
				JsonSerializationContext context) {
			// DateTime.toString gives ISO-8601 with the zone offset, which the DateTime(String)
			// constructor in deserialize reads back.
			return new JsonPrimitive(src.toString());
		}

		@Override
		public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			return new DateTime(json.getAsJsonPrimitive().getAsString());
		}
	}

	class DateTimeZoneSerializer implements JsonSerializer<DateTimeZone>, JsonDeserializer<DateTimeZone> {

		@Override
		public JsonElement serialize(
				DateTimeZone src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		public DateTimeZone deserialize(JsonElement json,
				Type typeOfT, JsonDeserializationContext context) {
			// Reads the zone ID written by toString; an unknown ID makes forID throw.
			return DateTimeZone.forID(json.getAsJsonPrimitive().getAsString());
		}
	}

	class DurationSerializer implements JsonSerializer<Duration>, JsonDeserializer<Duration> {

		@Override
		public JsonElement serialize(
				Duration src, Type typeOfSrc, JsonSerializationContext context) {
			// Joda writes a duration as seconds in ISO form, so 90000 ms becomes "PT90S", which
			// the Duration(String) constructor parses back to 90000 ms.
			return new JsonPrimitive(src.toString());
		}

		@Override
		public Duration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			return new Duration(json.getAsJsonPrimitive().getAsString());
		}
	}

	class LocalDateSerializer implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

		@Override
		public JsonElement serialize(LocalDate src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Reads the yyyy-MM-dd form that LocalDate.toString writes.
			return LocalDate.parse(json.getAsJsonPrimitive().getAsString());
		}
	}

	class LocalTimeSerializer implements JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {

		@Override
		public JsonElement serialize(LocalTime src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		public LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Reads the HH:mm:ss.SSS form that LocalTime.toString writes.
			return LocalTime.parse(json.getAsJsonPrimitive().getAsString());
		}
	}
}
