/*
 * Declares one shared, fixed table of field rules in the companion of an abstract registry
 * subclass. Each SchemaEntry takes a key from FieldNames (a single name, a list built inline or a
 * pattern), then the rule objects to apply, in order. A few entries add a named fallback or filter
 * argument.
 */
package app.settings.schema

import checks.CheckRegistry

/**
* Rule sets keyed by a name, a group of names or a name pattern.
*/
abstract class FieldSchema : CheckRegistry() {
   /**
    * Keeping the table in the companion gives one instance shared by every subclass, not one per
    * registry object.
    */
   companion object {
      /**
       * Every entry except the optionalName one starts with Required. Only three entries set a
       * fallback (Fallback, Default, Ignored), and only the digitsNamePattern entry sets a filter.
       */
      val entries: List<SchemaEntry> = listOf(
         SchemaEntry(FieldNames.oneValueName, Required, Length(1, 0)),
         SchemaEntry(
            FieldNames.twoValueName,
            Required,
            Length(2, 0),
            fallback = Fallback
         ),
         SchemaEntry(FieldNames.trimmedTwoValueName, Required, Trimmed, Length(2, 0), NotBlank),
         SchemaEntry(FieldNames.trimmedThreeValueName, Required, Trimmed, Length(3, 0), NotBlank),
         SchemaEntry(FieldNames.trimmedTwoValueAltName, Required, Trimmed, Length(2, 1), NotBlank),
         SchemaEntry(FieldNames.requiredName, Required),
         SchemaEntry(
            FieldNames.uniqueLowercaseName,
            Required,
            Lowercase,
            Trimmed,
            Unique
         ),
         SchemaEntry(FieldNames.digitsName, Required, Digits),
         SchemaEntry(FieldNames.otherDigitsName, Required, Digits),
         SchemaEntry(FieldNames.uniqueDigitsName, Required, Digits, Unique),
         SchemaEntry(FieldNames.lowercaseName, Required, Lowercase, Trimmed),
         SchemaEntry(FieldNames.otherLowercaseName, Required, Lowercase, Trimmed),
         SchemaEntry(
            FieldNames.optionalName,
            Optional,
            fallback = Default
         ),
         SchemaEntry(FieldNames.emptyLowercaseName, Required, Empty, Lowercase, Trimmed),
         SchemaEntry(FieldNames.lowercaseNames, Required, Lowercase, Trimmed),
         SchemaEntry(FieldNames.digitsNames, Required, Digits),
         SchemaEntry(
            listOf(
               FieldNames.ignoredName,
               FieldNames.otherIgnoredName
            ), Required, fallback = Ignored
         ),
         SchemaEntry(FieldNames.restrictedLowercaseNames, Required, Restricted, Lowercase, Trimmed),
         SchemaEntry(
            FieldNames.digitsNamePattern,
            Required,
            Digits,
            filter = Filter
         )
      )
   }
}
