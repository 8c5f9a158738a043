/*
 * Holds eleven protobuf-style message classes, each extending com.a.b.a.e, that keep optional
 * fields beside a presence flag and turn them to and from tagged bytes. A setter stores a value
 * and marks it present. a(output) writes only the present fields, in ascending field number. b()
 * adds up their encoded sizes into cachedSize, and a() returns that cached total, running b() only
 * when nothing is cached yet. readFrom pulls tags from a com.a.b.a.b_2 in a loop and sends each
 * known tag to its setter; other tags go to the inherited a(input, tag), and tag 0 stops the loop.
 * OptionsMessage is also read and written as an embedded sub-message inside LargeMessage,
 * NamedNestedMessage and NestedDataMessage.
 */
package com.xiaomi.push.protobuf;

public final class PushMessages {

  /**
   * Carries three optional strings as fields 1, 2 and 3. Each starts as the empty string and
   * reports absent until its setter runs or a matching tag is parsed.
   */
  public static final class StringTripleMessage extends com.a.b.a.e {

    /**
     * Builds an empty instance and passes the bytes to the inherited a(byte[]). The cast means
     * that call has to return a StringTripleMessage, or a ClassCastException follows.
     */
    public static StringTripleMessage parseFrom(byte[] data) {
      return (StringTripleMessage) new StringTripleMessage().a(data);
    }

    /**
     * Presence flag for name. Only setName sets it and nothing in this class clears it, so an
     * explicitly set empty string still counts as present and is written.
     */
    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    /**
     * Stores the value as given, with no null check, marks the field present and returns this so
     * calls can be chained. Setting the same value twice leaves the state unchanged apart from the
     * flag, which is already true.
     */
    public StringTripleMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasTitle;
    private String title = "";

    public boolean hasTitle() {
      return hasTitle;
    }

    public String getTitle() {
      return title;
    }

    public StringTripleMessage setTitle(String value) {
      hasTitle = true;
      title = value;
      return this;
    }

    private boolean hasDescription;
    private String description = "";

    public boolean hasDescription() {
      return hasDescription;
    }

    public String getDescription() {
      return description;
    }

    public StringTripleMessage setDescription(String value) {
      hasDescription = true;
      description = value;
      return this;
    }

    public StringTripleMessage() {
    }

    /**
     * -1 means no size has been computed. b() overwrites it and a() reads it. No setter resets it,
     * so after a change a() keeps returning the earlier total until b() is called again.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      // A computed size is never negative, so only the initial -1 triggers b(). An empty message
      // caches 0 and is not recomputed on later calls.
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // Each field is written only when its flag is set, so an untouched field produces no bytes.
      // A field explicitly set to its default value is still emitted.
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getName());
      }
      if (hasTitle()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getTitle());
      }
      if (hasDescription()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getDescription());
      }
    }

    @Override
    public int b() {
      // Adds the value 人之初 returns for each present field, using the same field numbers that
      // a(output) writes. With only name set, the total is that one result for field 1; with
      // nothing set it is 0. The sum is cached before it is returned.
      int size = 0;
      if (hasName()) {
        size += com.a.b.a.c.人之初(1, getName());
      }
      if (hasTitle()) {
        size += com.a.b.a.c.人之初(2, getTitle());
      }
      if (hasDescription()) {
        size += com.a.b.a.c.人之初(3, getDescription());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      // Overrides the generic parse hook by delegating to readFrom, so callers going through the
      // base type fill this same instance.
      return readFrom(input);
    }

    public StringTripleMessage readFrom(
        com.a.b.a.b_2 input) {
      // Reads one tag per pass until a return. In this wire form a tag is field number times 8
      // plus a wire type: 0 for varint values and 2 for length-delimited ones such as strings and
      // sub-messages.
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          // A tag of 0 ends parsing and returns the message with whatever fields were read so far.
          case 0:
            return this;
          // Java matches case labels regardless of where default is placed, so only tags with no
          // case reach here. If a(input, tag) returns true, the break leaves only the switch and
          // the loop reads the next tag. If it returns false, parsing stops and this partly filled
          // message is returned.
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 10 is field 1 with wire type 2 (1 * 8 + 2). If the tag appears again, setName runs
          // again and the last value read wins.
          case 10: {
            setName(input.性乃迁());
            break;
          }
          // Tag 18 is field 2 as a length-delimited string (2 * 8 + 2).
          case 18: {
            setTitle(input.性乃迁());
            break;
          }
          // Tag 26 is field 3 as a length-delimited string (3 * 8 + 2).
          case 26: {
            setDescription(input.性乃迁());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries ten optional fields numbered 1 to 10. Fields 1, 5 and 10 are ints, field 9 is an
   * embedded OptionsMessage, and the rest are strings.
   */
  public static final class LargeMessage extends com.a.b.a.e {

    /**
     * kind is field 1. It starts at 0 with hasKind false, so getKind cannot tell an unset field
     * from an explicit 0; use hasKind for that.
     */
    private boolean hasKind;
    private int kind = 0;

    public boolean hasKind() {
      return hasKind;
    }

    public int getKind() {
      return kind;
    }

    public LargeMessage setKind(int value) {
      hasKind = true;
      kind = value;
      return this;
    }

    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    public LargeMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasTitle;
    private String title = "";

    public boolean hasTitle() {
      return hasTitle;
    }

    public String getTitle() {
      return title;
    }

    public LargeMessage setTitle(String value) {
      hasTitle = true;
      title = value;
      return this;
    }

    private boolean hasSummary;
    private String summary = "";

    public boolean hasSummary() {
      return hasSummary;
    }

    public String getSummary() {
      return summary;
    }

    public LargeMessage setSummary(String value) {
      hasSummary = true;
      summary = value;
      return this;
    }

    private boolean hasPriority;
    private int priority = 0;

    public boolean hasPriority() {
      return hasPriority;
    }

    public int getPriority() {
      return priority;
    }

    public LargeMessage setPriority(int value) {
      hasPriority = true;
      priority = value;
      return this;
    }

    private boolean hasUrl;
    private String url = "";

    public boolean hasUrl() {
      return hasUrl;
    }

    public String getUrl() {
      return url;
    }

    public LargeMessage setUrl(String value) {
      hasUrl = true;
      url = value;
      return this;
    }

    private boolean hasToken;
    private String token = "";

    public boolean hasToken() {
      return hasToken;
    }

    public String getToken() {
      return token;
    }

    public LargeMessage setToken(String value) {
      hasToken = true;
      token = value;
      return this;
    }

    private boolean hasRegion;
    private String region = "";

    public boolean hasRegion() {
      return hasRegion;
    }

    public String getRegion() {
      return region;
    }

    public LargeMessage setRegion(String value) {
      hasRegion = true;
      region = value;
      return this;
    }

    private boolean hasOptions;
    /**
     * Unlike the string fields, this starts as null. getOptions returns null until setOptions or a
     * parsed field 9 supplies a message, so check hasOptions before using the result.
     */
    private PushMessages.OptionsMessage options = null;

    public boolean hasOptions() {
      return hasOptions;
    }

    public PushMessages.OptionsMessage getOptions() {
      return options;
    }

    /**
     * Stores the given instance itself, so later changes to that OptionsMessage show up when this
     * message is written.
     */
    public LargeMessage setOptions(PushMessages.OptionsMessage value) {
      // Null is rejected before the flag is touched, so a failed call leaves hasOptions and
      // options as they were.
      if (value == null) {
        throw new NullPointerException();
      }
      hasOptions = true;
      options = value;
      return this;
    }

    private boolean hasVersion;
    private int version = 0;

    public boolean hasVersion() {
      return hasVersion;
    }

    public int getVersion() {
      return version;
    }

    public LargeMessage setVersion(int value) {
      hasVersion = true;
      version = value;
      return this;
    }

    public LargeMessage() {
    }

    /**
     * Same caching rule as the other classes: -1 until b() runs, and not reset by any setter.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // Field 1 is written with 人之初 and sized with 性相近, while the other int fields, 5 and 10, use
      // the U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$ writer and 性本善. If one call in such a
      // pair is changed, the matching size helper here and the read call in readFrom (贵以专 for
      // kind, 习相远 for the others) must change with it, or sizes and bytes will disagree.
      if (hasKind()) {
        output.人之初(1, getKind());
      }
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getName());
      }
      if (hasTitle()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getTitle());
      }
      if (hasSummary()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getSummary());
      }
      if (hasPriority()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(5, getPriority());
      }
      if (hasUrl()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(6, getUrl());
      }
      if (hasToken()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(7, getToken());
      }
      if (hasRegion()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(8, getRegion());
      }
      // The embedded OptionsMessage is passed whole to the writer as field 9, so its own presence
      // flags decide which of its fields are emitted.
      if (hasOptions()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(9, getOptions());
      }
      if (hasVersion()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(10, getVersion());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // Every branch mirrors a write branch in a(output) with the same field number and presence
      // test, which keeps the cached total equal to the number of bytes written.
      if (hasKind()) {
        size += com.a.b.a.c.性相近(1, getKind());
      }
      if (hasName()) {
        size += com.a.b.a.c.人之初(2, getName());
      }
      if (hasTitle()) {
        size += com.a.b.a.c.人之初(3, getTitle());
      }
      if (hasSummary()) {
        size += com.a.b.a.c.人之初(4, getSummary());
      }
      if (hasPriority()) {
        size += com.a.b.a.c.性本善(5, getPriority());
      }
      if (hasUrl()) {
        size += com.a.b.a.c.人之初(6, getUrl());
      }
      if (hasToken()) {
        size += com.a.b.a.c.人之初(7, getToken());
      }
      if (hasRegion()) {
        size += com.a.b.a.c.人之初(8, getRegion());
      }
      // The size of the sub-message is taken from the OptionsMessage instance. That instance keeps
      // its own cachedSize, so changes made to it after its size was cached may not be reflected.
      if (hasOptions()) {
        size += com.a.b.a.c.人之初(9, getOptions());
      }
      if (hasVersion()) {
        size += com.a.b.a.c.性本善(10, getVersion());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public LargeMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 8 is field 1 as a varint (1 * 8 + 0) and is read with 贵以专, the one int read call
          // here that differs from the 习相远 used for fields 5 and 10.
          case 8: {
            setKind(input.贵以专());
            break;
          }
          case 18: {
            setName(input.性乃迁());
            break;
          }
          case 26: {
            setTitle(input.性乃迁());
            break;
          }
          case 34: {
            setSummary(input.性乃迁());
            break;
          }
          // Tag 40 is field 5 as a varint (5 * 8 + 0).
          case 40: {
            setPriority(input.习相远());
            break;
          }
          case 50: {
            setUrl(input.性乃迁());
            break;
          }
          case 58: {
            setToken(input.性乃迁());
            break;
          }
          case 66: {
            setRegion(input.性乃迁());
            break;
          }
          // Tag 74 is field 9 with wire type 2 (9 * 8 + 2). A fresh OptionsMessage is filled by
          // the reader and then stored. If field 9 appears twice, the second instance replaces the
          // first rather than merging into it.
          case 74: {
            PushMessages.OptionsMessage tmp
                = new PushMessages.OptionsMessage();
            input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(tmp);
            setOptions(tmp);
            break;
          }
          // Tag 80 is field 10 as a varint (10 * 8 + 0).
          case 80: {
            setVersion(input.习相远());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries one boolean as field 1 and three strings as fields 2 to 4.
   */
  public static final class FlaggedMessage extends com.a.b.a.e {

    public static FlaggedMessage parseFrom(byte[] data) {
      return (FlaggedMessage) new FlaggedMessage().a(data);
    }

    private boolean hasFlag;
    /**
     * The default is false, so only hasFlag tells an explicit false from an unset field. Both
     * produce false from getFlag, but only the explicit one is written.
     */
    private boolean flag = false;

    public boolean hasFlag() {
      return hasFlag;
    }

    public boolean getFlag() {
      return flag;
    }

    public FlaggedMessage setFlag(boolean value) {
      hasFlag = true;
      flag = value;
      return this;
    }

    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    public FlaggedMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasLabel;
    private String label = "";

    public boolean hasLabel() {
      return hasLabel;
    }

    public String getLabel() {
      return label;
    }

    public FlaggedMessage setLabel(String value) {
      hasLabel = true;
      label = value;
      return this;
    }

    private boolean hasNote;
    private String note = "";

    public boolean hasNote() {
      return hasNote;
    }

    public String getNote() {
      return note;
    }

    public FlaggedMessage setNote(String value) {
      hasNote = true;
      note = value;
      return this;
    }

    public FlaggedMessage() {
    }

    /**
     * Size cache shared by a() and b(). -1 means not yet computed.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // The boolean goes out as field 1 whenever hasFlag is true, including when the value is
      // false.
      if (hasFlag()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getFlag());
      }
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getName());
      }
      if (hasLabel()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getLabel());
      }
      if (hasNote()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getNote());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // 人之初 is called here with a boolean, which picks a different overload from the string calls
      // that follow.
      if (hasFlag()) {
        size += com.a.b.a.c.人之初(1, getFlag());
      }
      if (hasName()) {
        size += com.a.b.a.c.人之初(2, getName());
      }
      if (hasLabel()) {
        size += com.a.b.a.c.人之初(3, getLabel());
      }
      if (hasNote()) {
        size += com.a.b.a.c.人之初(4, getNote());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public FlaggedMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 8 is field 1 as a varint (1 * 8 + 0) and is decoded with 苟不教 into a boolean.
          case 8: {
            setFlag(input.苟不教());
            break;
          }
          case 18: {
            setName(input.性乃迁());
            break;
          }
          case 26: {
            setLabel(input.性乃迁());
            break;
          }
          case 34: {
            setNote(input.性乃迁());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries a boolean at field 1 and three ints at fields 3, 4 and 5. No field 2 exists, so tags
   * 16 and 18 are not matched and go to the default branch. Other messages embed this class, and
   * this class embeds nothing.
   */
  public static final class OptionsMessage extends com.a.b.a.e {

    public static OptionsMessage parseFrom(byte[] data) {
      return (OptionsMessage) new OptionsMessage().a(data);
    }

    private boolean hasEnabled;
    /**
     * enabled starts false and is read through isEnabled rather than a get-prefixed accessor.
     */
    private boolean enabled = false;

    public boolean hasEnabled() {
      return hasEnabled;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public OptionsMessage setEnabled(boolean value) {
      hasEnabled = true;
      enabled = value;
      return this;
    }

    private boolean hasPriority;
    /**
     * priority, offset and limit all start at 0 with their flags false, so an explicit 0 is
     * written but a default 0 is not.
     */
    private int priority = 0;

    public boolean hasPriority() {
      return hasPriority;
    }

    public int getPriority() {
      return priority;
    }

    public OptionsMessage setPriority(int value) {
      hasPriority = true;
      priority = value;
      return this;
    }

    private boolean hasOffset;
    private int offset = 0;

    public boolean hasOffset() {
      return hasOffset;
    }

    public int getOffset() {
      return offset;
    }

    public OptionsMessage setOffset(int value) {
      hasOffset = true;
      offset = value;
      return this;
    }

    private boolean hasLimit;
    private int limit = 0;

    public boolean hasLimit() {
      return hasLimit;
    }

    public int getLimit() {
      return limit;
    }

    public OptionsMessage setLimit(int value) {
      hasLimit = true;
      limit = value;
      return this;
    }

    public OptionsMessage() {
    }

    /**
     * -1 until b() runs. An outer message that embeds this one calls into it for the sub-message
     * size.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      if (hasEnabled()) {
        // Field numbers jump from 1 to 3 here. The write order must keep following ascending
        // numbers, and the tags in readFrom must use the same numbers.
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, isEnabled());
      }
      if (hasPriority()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getPriority());
      }
      if (hasOffset()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getOffset());
      }
      if (hasLimit()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(5, getLimit());
      }
    }

    @Override
    public int b() {
      int size = 0;
      if (hasEnabled()) {
        size += com.a.b.a.c.人之初(1, isEnabled());
      }
      if (hasPriority()) {
        // The three int fields are sized with 性本善, matching the single write call name used for
        // them in a(output).
        size += com.a.b.a.c.性本善(3, getPriority());
      }
      if (hasOffset()) {
        size += com.a.b.a.c.性本善(4, getOffset());
      }
      if (hasLimit()) {
        size += com.a.b.a.c.性本善(5, getLimit());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public OptionsMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 8 is field 1 as a varint, decoded as a boolean.
          case 8: {
            setEnabled(input.苟不教());
            break;
          }
          // Tag 24 is field 3 as a varint (3 * 8 + 0), the first int field, since field 2 is
          // unused.
          case 24: {
            setPriority(input.习相远());
            break;
          }
          // Tag 32 is field 4 as a varint (4 * 8 + 0).
          case 32: {
            setOffset(input.习相远());
            break;
          }
          // Tag 40 is field 5 as a varint (5 * 8 + 0).
          case 40: {
            setLimit(input.习相远());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries a single optional byte-string value of type com.a.b.a.a_2 as field 1.
   */
  public static final class BytesMessage extends com.a.b.a.e {

    public static BytesMessage parseFrom(byte[] data) {
      return (BytesMessage) new BytesMessage().a(data);
    }

    private boolean hasData;
    /**
     * Starts as the static constant a_2.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$ rather than
     * null, so getData returns that constant while hasData is false.
     */
    private com.a.b.a.a_2 data = com.a.b.a.a_2.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;

    public boolean hasData() {
      return hasData;
    }

    public com.a.b.a.a_2 getData() {
      return data;
    }

    /**
     * Stores the reference as given, with no null check, and marks field 1 present.
     */
    public BytesMessage setData(com.a.b.a.a_2 value) {
      hasData = true;
      data = value;
      return this;
    }

    public BytesMessage() {
    }

    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      if (hasData()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getData());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // With hasData false the total stays 0, and a() then caches that 0 for good.
      if (hasData()) {
        size += com.a.b.a.c.人之初(1, getData());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public BytesMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 10 is field 1 as a length-delimited value (1 * 8 + 2), read with 教之道 rather than
          // the string reader 性乃迁.
          case 10: {
            setData(input.教之道());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries six optional strings as fields 1 to 6, in the same order in which they are written and
   * sized.
   */
  public static final class SixStringMessage extends com.a.b.a.e {

    private boolean hasKey;
    private String key = "";

    public boolean hasKey() {
      return hasKey;
    }

    public String getKey() {
      return key;
    }

    public SixStringMessage setKey(String value) {
      hasKey = true;
      key = value;
      return this;
    }

    private boolean hasValue;
    private String value = "";

    public boolean hasValue() {
      return hasValue;
    }

    public String getValue() {
      return value;
    }

    /**
     * The parameter is named value and hides the field of the same name, so the assignment has to
     * go through this.value. Without the qualifier, the field would never change.
     */
    public SixStringMessage setValue(String value) {
      hasValue = true;
      this.value = value;
      return this;
    }

    private boolean hasType;
    private String type = "";

    public boolean hasType() {
      return hasType;
    }

    public String getType() {
      return type;
    }

    public SixStringMessage setType(String value) {
      hasType = true;
      type = value;
      return this;
    }

    private boolean hasSource;
    private String source = "";

    public boolean hasSource() {
      return hasSource;
    }

    public String getSource() {
      return source;
    }

    public SixStringMessage setSource(String value) {
      hasSource = true;
      source = value;
      return this;
    }

    private boolean hasTarget;
    private String target = "";

    public boolean hasTarget() {
      return hasTarget;
    }

    public String getTarget() {
      return target;
    }

    public SixStringMessage setTarget(String value) {
      hasTarget = true;
      target = value;
      return this;
    }

    private boolean hasComment;
    private String comment = "";

    public boolean hasComment() {
      return hasComment;
    }

    public String getComment() {
      return comment;
    }

    public SixStringMessage setComment(String value) {
      hasComment = true;
      comment = value;
      return this;
    }

    public SixStringMessage() {
    }

    /**
     * -1 marks the size as not yet computed. No setter resets it.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // Six string writes, one per field, each guarded by its own flag. Reordering them would
      // change the byte order of the output.
      if (hasKey()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getKey());
      }
      if (hasValue()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getValue());
      }
      if (hasType()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getType());
      }
      if (hasSource()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getSource());
      }
      if (hasTarget()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(5, getTarget());
      }
      if (hasComment()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(6, getComment());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // Each call adds the size 人之初 reports for one string field, using the same number that
      // a(output) writes for it.
      if (hasKey()) {
        size += com.a.b.a.c.人之初(1, getKey());
      }
      if (hasValue()) {
        size += com.a.b.a.c.人之初(2, getValue());
      }
      if (hasType()) {
        size += com.a.b.a.c.人之初(3, getType());
      }
      if (hasSource()) {
        size += com.a.b.a.c.人之初(4, getSource());
      }
      if (hasTarget()) {
        size += com.a.b.a.c.人之初(5, getTarget());
      }
      if (hasComment()) {
        size += com.a.b.a.c.人之初(6, getComment());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public SixStringMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 10 is field 1 as a string (1 * 8 + 2). The later cases step by 8 per field: 18,
          // 26, 34, 42, 50.
          case 10: {
            setKey(input.性乃迁());
            break;
          }
          case 18: {
            setValue(input.性乃迁());
            break;
          }
          case 26: {
            setType(input.性乃迁());
            break;
          }
          case 34: {
            setSource(input.性乃迁());
            break;
          }
          // Tag 42 is field 5 as a string (5 * 8 + 2).
          case 42: {
            setTarget(input.性乃迁());
            break;
          }
          case 50: {
            setComment(input.性乃迁());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries eleven optional fields: an int type, a long timestamp, five strings, three ints and a
   * final string. Its location field is the one field in this file with a clear method.
   */
  public static final class ExtendedRecordMessage extends com.a.b.a.e {

    private boolean hasType;
    private int type = 0;

    public boolean hasType() {
      return hasType;
    }

    public int getType() {
      return type;
    }

    public ExtendedRecordMessage setType(int value) {
      hasType = true;
      type = value;
      return this;
    }

    private boolean hasTimestamp;
    /**
     * timestamp is a long, the only 64-bit field in this class. It is written with 人之初, sized with
     * 性相近 and read with 性相近.
     */
    private long timestamp = 0L;

    public boolean hasTimestamp() {
      return hasTimestamp;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public ExtendedRecordMessage setTimestamp(long value) {
      hasTimestamp = true;
      timestamp = value;
      return this;
    }

    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    public ExtendedRecordMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasLabel;
    private String label = "";

    public boolean hasLabel() {
      return hasLabel;
    }

    public String getLabel() {
      return label;
    }

    public ExtendedRecordMessage setLabel(String value) {
      hasLabel = true;
      label = value;
      return this;
    }

    private boolean hasOwner;
    private String owner = "";

    public boolean hasOwner() {
      return hasOwner;
    }

    public String getOwner() {
      return owner;
    }

    public ExtendedRecordMessage setOwner(String value) {
      hasOwner = true;
      owner = value;
      return this;
    }

    private boolean hasLocation;
    private String location = "";

    public boolean hasLocation() {
      return hasLocation;
    }

    public String getLocation() {
      return location;
    }

    public ExtendedRecordMessage setLocation(String value) {
      hasLocation = true;
      location = value;
      return this;
    }

    /**
     * Resets both the flag and the value, so field 6 is left out of a(output) and b(). It does not
     * reset cachedSize, so b() must run again before a() reflects the removal.
     */
    public ExtendedRecordMessage clearLocation() {
      hasLocation = false;
      location = "";
      return this;
    }

    private boolean hasToken;
    private String token = "";

    public boolean hasToken() {
      return hasToken;
    }

    public String getToken() {
      return token;
    }

    public ExtendedRecordMessage setToken(String value) {
      hasToken = true;
      token = value;
      return this;
    }

    private boolean hasLevel;
    /**
     * Defaults to 1, not 0. A message that never receives field 8 reports getLevel() == 1 while
     * hasLevel stays false, and that 1 is not written.
     */
    private int level = 1;

    public boolean hasLevel() {
      return hasLevel;
    }

    public int getLevel() {
      return level;
    }

    public ExtendedRecordMessage setLevel(int value) {
      hasLevel = true;
      level = value;
      return this;
    }

    private boolean hasCount;
    private int count = 0;

    public boolean hasCount() {
      return hasCount;
    }

    public int getCount() {
      return count;
    }

    public ExtendedRecordMessage setCount(int value) {
      hasCount = true;
      count = value;
      return this;
    }

    private boolean hasSize;
    /**
     * The field named size is hidden inside b() by the local total of the same name. There it is
     * reached only through getSize().
     */
    private int size = 0;

    public boolean hasSize() {
      return hasSize;
    }

    public int getSize() {
      return size;
    }

    public ExtendedRecordMessage setSize(int value) {
      hasSize = true;
      size = value;
      return this;
    }

    private boolean hasExtra;
    private String extra = "";

    public boolean hasExtra() {
      return hasExtra;
    }

    public String getExtra() {
      return extra;
    }

    public ExtendedRecordMessage setExtra(String value) {
      hasExtra = true;
      extra = value;
      return this;
    }

    public ExtendedRecordMessage() {
    }

    /**
     * -1 until b() runs. clearLocation and every setter leave it as is.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // The int type goes out as field 1 through the general writer. Field 2 uses 人之初 because it
      // carries a long.
      if (hasType()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getType());
      }
      if (hasTimestamp()) {
        output.人之初(2, getTimestamp());
      }
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getName());
      }
      if (hasLabel()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getLabel());
      }
      if (hasOwner()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(5, getOwner());
      }
      if (hasLocation()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(6, getLocation());
      }
      if (hasToken()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(7, getToken());
      }
      // level is written only when hasLevel is true, so its default of 1 never appears on the wire
      // unless it was set explicitly.
      if (hasLevel()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(8, getLevel());
      }
      if (hasCount()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(9, getCount());
      }
      if (hasSize()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(10, getSize());
      }
      if (hasExtra()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(11, getExtra());
      }
    }

    @Override
    public int b() {
      // This local total hides the size field. Adding size to itself here refers to the local, and
      // the field's value comes in through getSize() at field 10.
      int size = 0;
      if (hasType()) {
        size += com.a.b.a.c.性本善(1, getType());
      }
      // The long timestamp is sized with 性相近, in step with the 人之初 write call and the 性相近 read for
      // tag 16.
      if (hasTimestamp()) {
        size += com.a.b.a.c.性相近(2, getTimestamp());
      }
      if (hasName()) {
        size += com.a.b.a.c.人之初(3, getName());
      }
      if (hasLabel()) {
        size += com.a.b.a.c.人之初(4, getLabel());
      }
      if (hasOwner()) {
        size += com.a.b.a.c.人之初(5, getOwner());
      }
      if (hasLocation()) {
        size += com.a.b.a.c.人之初(6, getLocation());
      }
      if (hasToken()) {
        size += com.a.b.a.c.人之初(7, getToken());
      }
      if (hasLevel()) {
        size += com.a.b.a.c.性本善(8, getLevel());
      }
      if (hasCount()) {
        size += com.a.b.a.c.性本善(9, getCount());
      }
      if (hasSize()) {
        size += com.a.b.a.c.性本善(10, getSize());
      }
      if (hasExtra()) {
        size += com.a.b.a.c.人之初(11, getExtra());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public ExtendedRecordMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 8 is field 1 as a varint (1 * 8 + 0).
          case 8: {
            setType(input.习相远());
            break;
          }
          // Tag 16 is field 2 as a varint (2 * 8 + 0), read as a long with 性相近.
          case 16: {
            setTimestamp(input.性相近());
            break;
          }
          case 26: {
            setName(input.性乃迁());
            break;
          }
          case 34: {
            setLabel(input.性乃迁());
            break;
          }
          case 42: {
            setOwner(input.性乃迁());
            break;
          }
          case 50: {
            setLocation(input.性乃迁());
            break;
          }
          case 58: {
            setToken(input.性乃迁());
            break;
          }
          // Tags 64, 72 and 80 are fields 8, 9 and 10 as varints (8 * 8, 9 * 8, 10 * 8), all read
          // with 习相远.
          case 64: {
            setLevel(input.习相远());
            break;
          }
          case 72: {
            setCount(input.习相远());
            break;
          }
          case 80: {
            setSize(input.习相远());
            break;
          }
          // Tag 90 is field 11 as a string (11 * 8 + 2).
          case 90: {
            setExtra(input.性乃迁());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries two strings, two longs for start and end time, a boolean and an int, as fields 1 to 6.
   */
  public static final class MultiFieldMessage extends com.a.b.a.e {

    public static MultiFieldMessage parseFrom(byte[] data) {
      return (MultiFieldMessage) new MultiFieldMessage().a(data);
    }

    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    public MultiFieldMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasTitle;
    private String title = "";

    public boolean hasTitle() {
      return hasTitle;
    }

    public String getTitle() {
      return title;
    }

    public MultiFieldMessage setTitle(String value) {
      hasTitle = true;
      title = value;
      return this;
    }

    private boolean hasStartTime;
    /**
     * startTime and endTime are plain longs defaulting to 0. Nothing here links them, and no
     * ordering between the two is checked.
     */
    private long startTime = 0L;

    public boolean hasStartTime() {
      return hasStartTime;
    }

    public long getStartTime() {
      return startTime;
    }

    public MultiFieldMessage setStartTime(long value) {
      hasStartTime = true;
      startTime = value;
      return this;
    }

    private boolean hasEndTime;
    private long endTime = 0L;

    public boolean hasEndTime() {
      return hasEndTime;
    }

    public long getEndTime() {
      return endTime;
    }

    public MultiFieldMessage setEndTime(long value) {
      hasEndTime = true;
      endTime = value;
      return this;
    }

    private boolean hasEnabled;
    private boolean enabled = false;

    public boolean hasEnabled() {
      return hasEnabled;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public MultiFieldMessage setEnabled(boolean value) {
      hasEnabled = true;
      enabled = value;
      return this;
    }

    private boolean hasLevel;
    private int level = 0;

    public boolean hasLevel() {
      return hasLevel;
    }

    public int getLevel() {
      return level;
    }

    public MultiFieldMessage setLevel(int value) {
      hasLevel = true;
      level = value;
      return this;
    }

    public MultiFieldMessage() {
    }

    /**
     * -1 until b() computes the total of the present fields.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getName());
      }
      if (hasTitle()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getTitle());
      }
      // The long fields 3 and 4 go through the same write name as the strings, and Java picks the
      // long overload from the argument type.
      if (hasStartTime()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getStartTime());
      }
      if (hasEndTime()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(4, getEndTime());
      }
      if (hasEnabled()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(5, isEnabled());
      }
      if (hasLevel()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(6, getLevel());
      }
    }

    @Override
    public int b() {
      int size = 0;
      if (hasName()) {
        size += com.a.b.a.c.人之初(1, getName());
      }
      if (hasTitle()) {
        size += com.a.b.a.c.人之初(2, getTitle());
      }
      // The longs at fields 3 and 4 are sized with 性本善, the same helper name used for the int at
      // field 6, with overloads chosen by argument type.
      if (hasStartTime()) {
        size += com.a.b.a.c.性本善(3, getStartTime());
      }
      if (hasEndTime()) {
        size += com.a.b.a.c.性本善(4, getEndTime());
      }
      if (hasEnabled()) {
        size += com.a.b.a.c.人之初(5, isEnabled());
      }
      if (hasLevel()) {
        size += com.a.b.a.c.性本善(6, getLevel());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public MultiFieldMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          case 10: {
            setName(input.性乃迁());
            break;
          }
          case 18: {
            setTitle(input.性乃迁());
            break;
          }
          // Tag 24 is field 3 as a varint (3 * 8 + 0), read as a long with 性本善. Tag 32 below does
          // the same for field 4.
          case 24: {
            setStartTime(input.性本善());
            break;
          }
          case 32: {
            setEndTime(input.性本善());
            break;
          }
          // Tag 40 is field 5 as a varint (5 * 8 + 0) and is decoded as a boolean.
          case 40: {
            setEnabled(input.苟不教());
            break;
          }
          // Tag 48 is field 6 as a varint (6 * 8 + 0).
          case 48: {
            setLevel(input.习相远());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries one int as field 1 and one string as field 2.
   */
  public static final class IntStringMessage extends com.a.b.a.e {

    public static IntStringMessage parseFrom(byte[] data) {
      return (IntStringMessage) new IntStringMessage().a(data);
    }

    private boolean hasNumber;
    private int number = 0;

    public boolean hasNumber() {
      return hasNumber;
    }

    public int getNumber() {
      return number;
    }

    public IntStringMessage setNumber(int value) {
      hasNumber = true;
      number = value;
      return this;
    }

    private boolean hasText;
    private String text = "";

    public boolean hasText() {
      return hasText;
    }

    public String getText() {
      return text;
    }

    public IntStringMessage setText(String value) {
      hasText = true;
      text = value;
      return this;
    }

    public IntStringMessage() {
    }

    /**
     * -1 until b() runs. With neither field set, the cached total becomes 0.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      if (hasNumber()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getNumber());
      }
      if (hasText()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getText());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // The int is sized with 性本善 and the string with 人之初, mirroring the two write calls in
      // a(output).
      if (hasNumber()) {
        size += com.a.b.a.c.性本善(1, getNumber());
      }
      if (hasText()) {
        size += com.a.b.a.c.人之初(2, getText());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public IntStringMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 8 is field 1 as a varint, read with 习相远. Tag 18 below is field 2 as a string (2 *
          // 8 + 2).
          case 8: {
            setNumber(input.习相远());
            break;
          }
          case 18: {
            setText(input.性乃迁());
            break;
          }
        }
      }
    }


  }

  /**
   * Carries two strings as fields 1 and 2 and an embedded OptionsMessage as field 3.
   */
  public static final class NamedNestedMessage extends com.a.b.a.e {

    public static NamedNestedMessage parseFrom(byte[] data) {
      return (NamedNestedMessage) new NamedNestedMessage().a(data);
    }

    private boolean hasName;
    private String name = "";

    public boolean hasName() {
      return hasName;
    }

    public String getName() {
      return name;
    }

    public NamedNestedMessage setName(String value) {
      hasName = true;
      name = value;
      return this;
    }

    private boolean hasLabel;
    private String label = "";

    public boolean hasLabel() {
      return hasLabel;
    }

    public String getLabel() {
      return label;
    }

    public NamedNestedMessage setLabel(String value) {
      hasLabel = true;
      label = value;
      return this;
    }

    private boolean hasNested;
    /**
     * Starts as null, so getNested returns null until setNested runs or field 3 is parsed.
     * hasNested is the reliable presence test.
     */
    private PushMessages.OptionsMessage nested = null;

    public boolean hasNested() {
      return hasNested;
    }

    public PushMessages.OptionsMessage getNested() {
      return nested;
    }

    /**
     * Null is refused with a NullPointerException before any state changes. The given instance is
     * stored as is, without a copy.
     */
    public NamedNestedMessage setNested(PushMessages.OptionsMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNested = true;
      nested = value;
      return this;
    }

    public NamedNestedMessage() {
    }

    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      if (hasName()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getName());
      }
      if (hasLabel()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getLabel());
      }
      // The nested OptionsMessage is written as field 3 only when hasNested is true, so the null
      // default is never passed to the writer.
      if (hasNested()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(3, getNested());
      }
    }

    @Override
    public int b() {
      int size = 0;
      if (hasName()) {
        size += com.a.b.a.c.人之初(1, getName());
      }
      if (hasLabel()) {
        size += com.a.b.a.c.人之初(2, getLabel());
      }
      if (hasNested()) {
        size += com.a.b.a.c.人之初(3, getNested());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public NamedNestedMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          case 10: {
            setName(input.性乃迁());
            break;
          }
          case 18: {
            setLabel(input.性乃迁());
            break;
          }
          // Tag 26 is field 3 with wire type 2 (3 * 8 + 2). Each occurrence fills a new
          // OptionsMessage and replaces the one stored before.
          case 26: {
            PushMessages.OptionsMessage tmp
                = new PushMessages.OptionsMessage();
            input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(tmp);
            setNested(tmp);
            break;
          }
        }
      }
    }


  }

  /**
   * Carries a byte-string value as field 1 and an embedded OptionsMessage as field 2.
   */
  public static final class NestedDataMessage extends com.a.b.a.e {

    public static NestedDataMessage parseFrom(byte[] data) {
      return (NestedDataMessage) new NestedDataMessage().a(data);
    }

    private boolean hasData;
    /**
     * Starts as the static constant a_2.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$. Only hasData
     * shows whether a value was supplied.
     */
    private com.a.b.a.a_2 data = com.a.b.a.a_2.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$;

    public boolean hasData() {
      return hasData;
    }

    public com.a.b.a.a_2 getData() {
      return data;
    }

    public NestedDataMessage setData(com.a.b.a.a_2 value) {
      hasData = true;
      data = value;
      return this;
    }

    private boolean hasNested;
    /**
     * Starts as null. Only setNested, which refuses null, or a parsed tag 18 sets it and its flag.
     */
    private PushMessages.OptionsMessage nested = null;

    public boolean hasNested() {
      return hasNested;
    }

    public PushMessages.OptionsMessage getNested() {
      return nested;
    }

    public NestedDataMessage setNested(PushMessages.OptionsMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasNested = true;
      nested = value;
      return this;
    }

    public NestedDataMessage() {
    }

    /**
     * -1 until b() sums the sizes of the present byte-string and sub-message fields.
     */
    private int cachedSize = -1;

    @Override
    public int a() {
      if (cachedSize < 0) {
        b();
      }

      return cachedSize;
    }

    @Override
    public void a(com.a.b.a.c output) throws java.io.IOException {
      // Field 1 is written before field 2, keeping ascending field order.
      if (hasData()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(1, getData());
      }
      if (hasNested()) {
        output.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(2, getNested());
      }
    }

    @Override
    public int b() {
      int size = 0;
      // Both fields are sized with 人之初 overloads, one taking the a_2 value and one taking the
      // sub-message.
      if (hasData()) {
        size += com.a.b.a.c.人之初(1, getData());
      }
      if (hasNested()) {
        size += com.a.b.a.c.人之初(2, getNested());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public com.a.b.a.e a(
        com.a.b.a.b_2 input) {
      return readFrom(input);
    }

    public NestedDataMessage readFrom(
        com.a.b.a.b_2 input) {
      while (true) {
        int tag = input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (a(input, tag)) {
              break;
            }
            return this;
          }
          // Tag 10 is field 1 as a length-delimited value, read with 教之道.
          case 10: {
            setData(input.教之道());
            break;
          }
          // Tag 18 is field 2 (2 * 8 + 2). Here it holds a sub-message rather than a string,
          // because tag meanings are local to each class. A fresh OptionsMessage is filled and
          // stored each time, so the last occurrence wins.
          case 18: {
            PushMessages.OptionsMessage tmp
                = new PushMessages.OptionsMessage();
            input.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(tmp);
            setNested(tmp);
            break;
          }
        }
      }
    }


  }

}
