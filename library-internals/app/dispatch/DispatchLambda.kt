/*
 * A single one-argument function whose `invoke(Any?)` switches on `selector` and casts `primary`,
 * `secondary` and the argument to whatever that branch expects. If the values do not match the
 * selector's branch, the call fails with a `ClassCastException`. The branches cover several jobs:
 * settling a `ResultHandle`'s future, updating input, tab, pager and image views, looking up
 * nested, generated and enum-entry classes, building nullability qualifier entries, and releasing
 * a lock. The named helpers are each reached through two selectors, and the second selector takes
 * the helper's `else` branch: 0/22 go to `invoke(Throwable?)`, 7/13 to `setTextAndNotify`, 10/11
 * to `setIntAndRun`, and 16/21 to `findClassByName`.
 */
package app.dispatch

import adapters.TabsAdapter
import android.graphics.Bitmap
import androidx.fragment.app.f0_2
import annotations.AnnotationResolution
import binaryclasses.LookupResult
import bindings.BindingTarget
import bindings.FieldBinding
import completion.CompletionSink
import decoded.DecodedClass
import decoded.DeferredAnnotations
import descriptorimpl.EnumEntryClass
import descriptorimpl.NamedDeclaration
import descriptorimpl.PropertyDeclaration
import descriptors.EmptySource
import descriptors.ResolvedClass
import descriptorutils.ClassIds
import app.utils.DivDataItem
import app.utils.DivTabsItem
import divs.ExpressionEntry
import divs.ImageBlock
import app.utils.InputKind
import app.utils.Visibility
import enumdata.EnumEntryTable
import expressions.ChangeEvent
import futures.ResultHandle
import headers.HeaderKind
import javaclasses.ClassLookupTrigger
import javaclasses.LazyClassDeclaration
import javaclasses.LookupFound
import javaclasses.LookupNotFound
import javaclasses.LookupSynthetic
import javaclasses.RequestHandler
import javaclasses.ScopeHolder
import javaclasses.ScopeLambda
import javaclasses.TypeParameterNode
import javamodel.ClassReference
import javamodel.ModuleEntry
import javarequests.ClassRequest
import javarequests.QualifierTarget
import jobs.Supplier
import lazytypes.ResolvableNode
import loading.ClassLoading
import metadata.VersionSpec
import model.Annotated
import names.ClassLocator
import names.Identifier
import net.garnovan.android.dynamicwallpapers.R
import nullability.NullabilityContext
import observers.ValueListener
import pager.PagerView
import protoloaders.ProtoLambda
import protos.EnumEntryProto
import qualifiers.QualifierIndex
import qualifiers.TypeEntry
import qualifiers.TypeQualifiers
import reflectruntime.BinaryClass
import reflectruntime.RuntimeClassLookup
import reflectutil.AnnotationNames
import reflectutil.BinaryClasses
import reflectutil.TypeChecks
import resolvers.ValueResolver
import app.adcolony.Releasable
import app.adcolony.ResolverContext
import sources.SourceFactory
import statements.RawJsonStatement
import storage.LazyMemo
import storage.LockedLazyValue
import storage.LockingStorage
import sync.ApiHolder
import synthetic.NestedClassGenerator
import tabs.TabsState
import text.TextState
import types.TypeRef
import types.ValueParam
import typesystem.TypeOperations
import typesystem.TypeParam
import values.ValueStore
import views.InputView
import views.LoadableImage
import views.TabsHost
import widgets.ImageWidget
import writes.WriteMode
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/**
 * One-argument function whose body is chosen by [selector]; [primary] and [secondary]
 * carry the values each body works on.
 */
class DispatchLambda(
    @JvmField val selector: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * For selector 16 it checks three sources in order: nested Java classes, generated classes,
     * then enum entries of the `ScopeHolder`. The first set that contains the name decides the
     * result, and the later sources are not consulted. Any other selector (21) looks the name up
     * in an `EnumEntryTable` owned by a `DecodedClass`. It returns null when no source yields a
     * class.
     */
    fun findClassByName(name: Identifier): ResolvedClass? {
        when (selector) {
            16 -> {
                val d = primary as ScopeHolder
                // The nested-name set, the generated-name set and the enum map all come from
                // invoking the holder's providers at this point.
                val contains = (d.nestedClassNames.invoke() as Set<*>).contains(name)
                val owner = d.owner
                if (contains) {
                    val context = secondary as ResolverContext
                    val finder = context.components.javaClassFinder
                    // The `!!` throws a `NullPointerException` if `classIdOf(owner)` gives null.
                    // The nested id appends `name` to the owner's id, and `d.javaClass` is passed
                    // as the outer class.
                    val classId = ClassIds.classIdOf(owner)!!
                    val javaClass = finder.find(ClassRequest(classId.nested(name), outerClass = d.javaClass))
                    // When the finder returns null, the result is null, even if the same name
                    // could also be generated or be an enum entry.
                    return if (javaClass != null) LazyClassDeclaration(context, owner, javaClass, null) else null
                }
                if ((d.generatedClassNames.invoke() as Set<*>).contains(name)) {
                    val context = secondary as ResolverContext
                    // The generator appends its classes into the list being built. For example,
                    // two results with the same name make `error()` throw an
                    // `IllegalStateException`.
                    val generated = buildList<ResolvedClass> {
                        (context.components.nestedClassGenerator as NestedClassGenerator)
                            .generate(context, owner, name, this)
                    }
                    return when (generated.size) {
                        0 -> null
                        1 -> generated.single()
                        else -> error("Multiple classes with same name are generated: $generated")
                    }
                }
                // A name missing from the enum-entry map ends the lookup with null.
                val module = (d.enumEntries.invoke() as Map<*, *>)[name] as ModuleEntry? ?: return null
                val context = secondary as ResolverContext
                val storage = context.storageManager()
                // The member names are produced lazily under the storage's lock. This cast
                // requires `storageManager()` to return a `LockingStorage`.
                val memberNames = LockedLazyValue(storage as LockingStorage, ScopeLambda(d, 2))
                // In this branch annotations are resolved eagerly from the module entry, and the
                // source comes from the `SourceFactory`.
                return EnumEntryClass.create(
                    context.storageManager(),
                    d.owner,
                    name,
                    memberNames,
                    AnnotationResolution.resolveAnnotations(context, module),
                    (context.components.sourceFactory as SourceFactory).sourceOf(module)
                )
            }
            else -> {
                // This is the selector 21 path. The entry comes from the decoded proto map, and a
                // missing name gives null.
                val table = primary as EnumEntryTable
                val proto = (table.entries as Map<*, *>)[name] as EnumEntryProto? ?: return null
                val owner = secondary as DecodedClass
                // The entry shares the table's member-name memo. Its annotations are deferred
                // through the owner's storage manager, and it uses `EmptySource` because there is
                // no source element.
                return EnumEntryClass.create(
                    owner.context.storageManager(),
                    owner,
                    name,
                    table.memberNames as LazyMemo,
                    DeferredAnnotations(owner.context.storageManager(), ProtoLambda(25, owner, proto)),
                    EmptySource.INSTANCE
                )
            }
        }
    }


    /**
     * The value is written before the callback runs, so the callback sees it. Selector 10 writes
     * an `IntRef`; other selectors (11) box the value into an `ObjectRef`.
     */
    fun setIntAndRun(value: Int) {
        when (selector) {
            10 -> {
                (primary as Ref.IntRef).element = value
                (secondary as () -> Any?).invoke()
            }
            else -> {
                (primary as Ref.ObjectRef<Any?>).element = value
                (secondary as () -> Any?).invoke()
            }
        }
    }

    /**
     * Selector 7 stores the text in the `ValueStore` under the tag currently held in the ref, and
     * does nothing while that tag is null. Other selectors (13) hand the text and the
     * `BindingTarget` to the binding's `onChange`.
     */
    fun setTextAndNotify(value: String) {
        when (selector) {
            7 -> {
                val tag = (primary as Ref.ObjectRef<Any?>).element
                if (tag != null) (secondary as ValueStore).put(tag as String, value)
            }
            else -> {
                (primary as FieldBinding).onChange.invoke(value, secondary as BindingTarget)
            }
        }
    }

    /**
     * Selector 0 settles the `ResultHandle`'s inner future in one of three ways: a
     * `CancellationException` cancels it, any other error fails it, and null completes it with the
     * `Supplier`'s value. `settled` is set in every case, but `key`, `future` and `cancelHook` are
     * cleared only when the inner call returns true. Other selectors (22) ignore the error and
     * pass `secondary` to the `CompletionSink`.
     */
    fun invoke(error: Throwable?) {
        when (selector) {
            0 -> {
                if (error != null) {
                    // Cancellation is tested first, so a cancelled source cancels the inner future
                    // with `cancel(true)` instead of failing it.
                    if (error is CancellationException) {
                        val outer = primary as ResultHandle
                        outer.settled = true
                        val inner = outer.future
                        if (inner != null && inner.inner.cancel(true)) {
                            outer.key = null
                            outer.future = null
                            outer.cancelHook = null
                        }
                    } else {
                        val outer = primary as ResultHandle
                        outer.settled = true
                        val inner = outer.future
                        if (inner != null && inner.inner.fail(error)) {
                            outer.key = null
                            outer.future = null
                            outer.cancelHook = null
                        }
                    }
                } else {
                    val outer = primary as ResultHandle
                    // The supplier runs before `settled` is set, so if `get()` throws, `settled`
                    // stays false.
                    val value = (secondary as Supplier).get()
                    outer.settled = true
                    val inner = outer.future
                    if (inner != null && inner.inner.complete(value)) {
                        outer.key = null
                        outer.future = null
                        outer.cancelHook = null
                    }
                }
            }
            else -> (primary as CompletionSink).accept(secondary)
        }
    }

    /**
     * This is the entry point for every selector. It casts the argument to the branch's expected
     * type and returns `Unit`, a `Boolean`, a value or null, depending on the branch.
     */
    override fun invoke(p1: Any?): Any? =
        when (selector) {
            0 -> {
            invoke(p1 as Throwable?)
            Unit
        }
            1 -> {
            // Selector 1 forwards a change only when it differs, by `equals`, from the last value
            // kept in the ref. For example, events A, A, B notify the listener twice. A null first
            // value is not forwarded while the ref is still null.
            val event = p1 as ChangeEvent
            val value = event.newValue()
            val state = primary as Ref.ObjectRef<Any?>
            if (state.element != value) {
                state.element = value
                (secondary as ValueListener).onValue(value)
            }
            Unit
        }
            2 -> {
            // Selector 2 appends the evaluated expression of each `DivDataItem` to the deque,
            // skips other items, and returns true for every item.
            val item = p1 as DivTabsItem
            if (item is DivDataItem) {
                (primary as ArrayDeque<Any?>).addLast(
                    item.content.expression.evaluate(secondary as ValueResolver)
                )
            }
            true
        }
            3 -> {
            // Selector 3 runs the callback with the bitmap first and only then clears the view's
            // bitmap load-references tag.
            val bitmap = p1 as Bitmap
            (primary as (Any?) -> Any?).invoke(bitmap)
            ((secondary as LoadableImage) as ImageWidget).setTag(R.id.bitmap_load_references_tag, null)
            Unit
        }
            4 -> {
            (primary as (Any?) -> Any?).invoke(secondary as ImageBlock)
            Unit
        }
            5 -> {
            // Selector 5 maps the enum ordinal to the editor's `inputType` value. For example,
            // ordinal 1 gives 131073. Any ordinal above 5 throws `f0_2`.
            val input = p1 as InputKind
            val editor = secondary as InputView
            editor.inputType = when (input.ordinal) {
                0 -> 1
                1 -> 131073
                2 -> 3
                3 -> 8194
                4 -> 33
                5 -> 17
                else -> throw f0_2()
            }
            // Only `MULTI_LINE_TEXT` turns horizontal scrolling off; every other kind keeps a
            // single scrolling line.
            editor.setHorizontallyScrolling(input != InputKind.MULTI_LINE_TEXT)
            Unit
        }
            6 -> {
            // Selector 6 stores the latest state even when it is null, but touches the editor only
            // for non-null state. The text is set before the selection so that the selection
            // applies to the new text.
            val text = p1 as TextState?
            (primary as Ref.ObjectRef<Any?>).element = text
            if (text != null) {
                val editor = secondary as InputView
                editor.setText(text.text())
                editor.setSelection(text.selection)
            }
            Unit
        }
            7 -> {
            setTextAndNotify(p1 as String)
            Unit
        }
            8 -> {
            // Selector 8 keeps the adapter's visible-tab list in step with the visibility map. A
            // tab with no map entry counts as hidden. Only hidden-to-shown and shown-to-hidden
            // changes touch the list and notify the adapter.
            val visibility = p1 as Visibility
            val adapter = primary as TabsAdapter
            val spec = secondary as IndexedValue<*>
            val visibilityMap = adapter.visibilityMap
            val wasVisible = visibilityMap[spec.value] as Boolean? ?: false
            val isAdded = visibility != Visibility.GONE
            val tabs = adapter.visibleItems
            if (!wasVisible && isAdded) {
                // Keep the visible tabs ordered by their original index.
                var index: Int? = tabs.indexOfFirst { (it as IndexedValue<*>).index > spec.index }
                if (index == -1) index = null
                val targetIndex = index ?: tabs.size
                tabs.add(targetIndex, spec)
                adapter.notifyItemInserted(targetIndex)
            } else if (wasVisible && !isAdded) {
                // This relies on the spec being in the list whenever the map marks it visible; an
                // index of -1 would make `removeAt` throw.
                val index = tabs.indexOf(spec)
                tabs.removeAt(index)
                adapter.notifyItemRemoved(index)
            }
            // The map is rewritten on every call, including when visibility is unchanged, so its
            // entry always matches the last visibility seen.
            visibilityMap[spec.value] = isAdded
            Unit
        }
            9 -> {
            // Selector 9 is true when the entry's key, evaluated with the resolver, equals the
            // captured string.
            val element = p1 as ExpressionEntry
            element.key.evaluate(primary as ValueResolver) == secondary as String
        }
            10 -> {
            setIntAndRun((p1 as Number).toInt())
            Unit
        }
            11 -> {
            setIntAndRun((p1 as Number).toInt())
            Unit
        }
            12 -> {
            // Selector 12 stores the full `Long` in `TabsState` but clamps it to `Int` for the
            // pager. For example, 3000000000 becomes `Int.MAX_VALUE`. Selection is skipped when
            // the pager already shows that item or has no adapter or holder.
            val rawCurrentItem = (p1 as Number).toLong()
            (primary as TabsState).selectedTab = rawCurrentItem
            val host = secondary as TabsHost
            host.divTabsAdapter?.pagerHolder?.let { item ->
                val currentItem = rawCurrentItem.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
                if ((item.c as PagerView).currentItem != currentItem) {
                    (item.c as PagerView).selectItem(currentItem)
                }
            }
            Unit
        }
            13 -> {
            setTextAndNotify(p1 as String)
            Unit
        }
            14 -> {
            // Selector 14 appends one `RawJsonStatement` for the captured list, using
            // `WriteMode.DEFAULT`, to the list passed in.
            val result = p1 as MutableList<Any?>
            val element = secondary as List<*>
            result.add(RawJsonStatement(element, WriteMode.DEFAULT))
            Unit
        }
            15 -> {
            // Selector 15 returns just the property when its name matches. Otherwise it returns
            // accessors followed by methods with that name.
            val name = p1 as Identifier
            val outer: NamedDeclaration = primary as PropertyDeclaration
            if (outer.name == name) {
                listOf(outer)
            } else {
                val scope = secondary as ScopeHolder
                val functions = ScopeHolder.methodsNamed(scope, name)
                ScopeHolder.accessorsNamed(scope, name) + functions
            }
        }
            16 -> findClassByName(p1 as Identifier)
            17 -> run {
            // Selector 17 resolves a class named in the handler's package container. If the
            // request carries a Java class, that class is loaded by name through the runtime class
            // loader; otherwise the Kotlin class finder is asked. A top-level binary class is
            // deserialized when its header is `CLASS`. The Java finder is the fallback only when
            // no binary class was found. It returns the descriptor, a lazy Java class, or null.
            val request = p1 as ClassLookupTrigger
            val outer = primary as RequestHandler
            val owner = ClassLocator(outer.container.fqName, request.name)
            val context = secondary as ResolverContext
            var javaClass = request.javaClass
            val analyzed: LookupResult? = if (javaClass != null) {
                val finder = context.components.kotlinClassFinder as RuntimeClassLookup
                val loaded = ClassLoading.tryLoadClass(
                    finder.classLoader,
                    (javaClass as ClassReference).fqName().asString()
                )
                if (loaded != null) {
                    val binary = BinaryClasses.create(loaded)
                    if (binary != null) LookupResult(binary) else null
                } else null
            } else {
                (context.components.kotlinClassFinder as RuntimeClassLookup).findKotlinClass(owner, VersionSpec.DEFAULT)
            }
            val binaryClass = analyzed?.binaryClass
            val foundId = if (binaryClass != null) (binaryClass as BinaryClass).classId() else null
            // `&&` binds tighter here, so lookup goes on only when there is no id or the id is
            // neither nested nor local. A nested or local binary class always yields null.
            if (foundId == null || !foundId.isNested() && !foundId.isLocal) {
                var lookup: Any = LookupNotFound.INSTANCE
                if (binaryClass != null) {
                    val binary = binaryClass as BinaryClass
                    // Binary classes with any other header kind become `LookupSynthetic`, which
                    // ends in null with no Java fallback.
                    if (binary.header.kind == HeaderKind.CLASS) {
                        val resolver = outer.context.components.deserializedResolver
                        val data = resolver.readClassData(binaryClass)
                        val resolvedClass = if (data == null) {
                            null
                        } else {
                            resolver.components().classDeserializer.deserialize(binary.classId(), data)
                        }
                        if (resolvedClass != null) lookup = LookupFound(resolvedClass)
                    } else {
                        lookup = LookupSynthetic.INSTANCE
                    }
                }
                if (lookup is LookupFound) return@run lookup.descriptor
                if (lookup !is LookupSynthetic) {
                    // `lookup` can only be one of the three outcomes; anything else throws `f0_2`.
                    if (lookup !is LookupNotFound) throw f0_2()
                    // A Java class given by the request is reused; only otherwise is the Java
                    // finder asked with the owner's name.
                    if (javaClass == null) {
                        javaClass = context.components.javaClassFinder.find(ClassRequest(owner))
                    }
                    val fqName = if (javaClass != null) (javaClass as ClassReference).fqName() else null
                    // Only a class whose parent name is exactly the container's package is
                    // accepted; a root name has no parent and is rejected.
                    if (fqName != null && !fqName.isRoot() && fqName.parent() == outer.container.fqName) {
                        return@run LazyClassDeclaration(context, outer.container, javaClass, null)
                    }
                }
            }
            null
        }
            18 -> {
            // Selector 18 prefers the `QualifierIndex` entry for the index, then the array
            // element, then `NONE`. For example, index 5 with no map entry and a 3-element array
            // gives `NONE`.
            val index = (p1 as Number).toInt()
            ((primary as QualifierIndex?)?.byIndex?.get(index) as TypeQualifiers?)
                ?: (secondary as Array<TypeQualifiers>).getOrElse(index) { TypeQualifiers.NONE }
        }
            19 -> run {
            // Selector 19 first resolves the node when it is resolvable, so its flags and
            // annotations are current. A marked type-parameter node, or a target of type-parameter
            // bounds, gives true. Otherwise the result is true only when the entry's type is a
            // type-parameter type and the node's `TARGET` annotation lists "TYPE".
            val outer = primary as NullabilityContext
            val type = (secondary as TypeEntry).type
            val constructor = p1 as Annotated
            if (constructor is ResolvableNode) constructor.resolve()
            if (constructor is TypeParameterNode) {
                if (constructor.marked || outer.target == QualifierTarget.TYPE_PARAMETER_BOUNDS) {
                    return@run true
                }
            }
            var result = false
            if (type != null && TypeChecks.isTypeParameterType(type as TypeRef)) {
                val resolver = outer.qualifierResolver()
                val annotation = resolver.findAnnotation(constructor, AnnotationNames.TARGET)
                val foundTypeParam = annotation != null &&
                    resolver.annotationTargets(annotation, false).any { (it as String) == "TYPE" }
                if (foundTypeParam) {
                    result = true
                }
            }
            result
        }
            20 -> run {
            val declaration = p1 as TypeEntry
            val outer = primary as NullabilityContext
            val affected = secondary as TypeOperations
            val previousType = declaration.type
            // Selector 20 goes on only when the type is non-null and either strict mode is off or
            // the type is not excluded.
            if ((!outer.strictMode || !(previousType != null && affected.isExcluded(previousType))) && previousType != null) {
                val functionDescriptor = affected.constructorOf(previousType)
                if (functionDescriptor != null) {
                    val parameters = affected.parametersOf(functionDescriptor)
                    if (parameters != null) {
                        val previousParameters = parameters as Iterable<*>
                        val currentParameters = affected.argumentsOf(previousType) as Iterable<*>
                        // `zip` stops at the shorter of the parameter and argument lists. A
                        // star-projected argument gives an entry with a null type and only the
                        // declaration's defaults; any other argument merges the defaults with the
                        // argument type's annotations.
                        return@run previousParameters.zip(currentParameters) { parameter, argument ->
                            val previousParameter = argument as ValueParam
                            val typeParam = parameter as TypeParam
                            val defaults = declaration.defaults
                            if (affected.isStarProjection(previousParameter)) {
                                TypeEntry(null, defaults, typeParam)
                            } else {
                                val parameterType = affected.typeOf(previousParameter)
                                TypeEntry(
                                    parameterType,
                                    outer.qualifierResolver().mergeQualifiers(defaults, parameterType.annotations),
                                    typeParam
                                )
                            }
                        }
                    }
                }
            }
            // Null is returned when the type, its constructor or its parameters are missing.
            null
        }
            21 -> findClassByName(p1 as Identifier)
            22 -> {
            invoke(p1 as Throwable?)
            Unit
        }
            else -> {
            // The release runs while holding the `ApiHolder`'s monitor, so it does not overlap
            // other code that synchronizes on the same holder.
            val mutableState = primary as ApiHolder
            val lock = secondary as Releasable
            synchronized(mutableState) { lock.release() }
            Unit
        }
        }
}
