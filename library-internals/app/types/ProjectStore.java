/*
 * Declares queries and conversions over the package's type handles (TypeRef, BaseTypeRef,
 * TypeHead, WrappedType, TypeSlot, RangeType) and the AdSession list type. The methods return
 * descriptors, concrete types, counts, flags and lists from the typeimpl, typeinfo and typesource
 * packages. The interface has no state and no default methods, so all behaviour, including what
 * null arguments or out-of-range indexes do, belongs to implementations.
 */
package app.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import typeimpl.ClassDescriptorRef;
import typeimpl.ConcreteHead;
import typeimpl.ConcreteType;
import typeimpl.ConfigRepository;
import typeimpl.ReloadAction;
import typeimpl.TypeDescriptor;
import typeimpl.ValueParam;
import typeinfo.TypeBounds;
import typeinfo.TypeDetails;
import typesource.ParamSource;

public interface ProjectStore {
    /**
     * AdSession is implemented in this package by TypeCheckedList, whose lookups match only
     * ValueParam elements. getEntryAt also takes an AdSession with an int and returns a
     * ValueParam.
     */
    int countEntries(AdSession list);

    int countItems(BaseTypeRef type);

    ConcreteType createBuilder(StrictType type);

    boolean addEntry(TypeSlot slot, TypeHead head);

    void rewind(TypeRef type);

    ConcreteType loadOrCreate(TypeRef type, boolean flag);

    WrappedTypeHead copyOf(WrappedType type);

    ConcreteType loadPreview(TypeRef type);

    WrappedType getCursor(TypeRef type);

    TypeDescriptor getDescriptor(BaseTypeRef type);

    void resetState(TypeRef type);

    /**
     * Takes a raw ArrayList, so element types are not checked at compile time.
     */
    TypeDescriptor buildPath(ArrayList list);

    boolean isSelected(TypeRef type);

    ConcreteHead getChildren(BaseTypeRef type);

    boolean isExpanded(TypeRef type);

    boolean isDirty(TypeRef type);

    /**
     * collectValues and collectIds return a raw Collection, and listItems and listChildren a raw
     * List, so callers cast the elements themselves.
     */
    Collection collectValues(TypeRef type);

    boolean isLocked(TypeRef type);

    boolean sameSource(TypeRef first, TypeRef second);

    TypeBounds getBounds(TypeRef type);

    AdSession getOwner(TypeRef type);

    ConfigRepository getRoot(TypeRef type);

    ValueParam getNodeAtIndex(TypeRef type, int index);

    BaseTypeRef getParent(BaseTypeRef type);

    TypeDescriptor getRows(WrappedType type);

    TypeDetails getDetails(WrappedType type);

    boolean isTerminal(TypeHead head);

    boolean isAttached(TypeHead head);

    int indexOfItem(TypeHead head);

    List listItems(TypeHead head);

    boolean removeItem(TypeHead head);

    ConcreteType loadGroup(RangeType type);

    /**
     * Returns a TypeSlot, which toRecord converts to SlotKind; toEntry gives the same SlotKind
     * result type for a ValueParam.
     */
    TypeSlot getItemAt(TypeHead head, int index);

    ConcreteType loadTile(RangeType type);

    boolean isHidden(TypeHead head);

    boolean swapItems(TypeHead first, TypeHead second);

    ClassDescriptorRef getMetrics(TypeRef type);

    boolean isPinned(TypeHead head);

    List listChildren(BaseTypeRef type);

    ValueParam getEntryAt(AdSession list, int index);

    boolean isReady(TypeHead head);

    void insertItem(TypeRef type, TypeHead head);

    boolean matchesQuery(TypeDescriptor descriptor);

    boolean hasNext(BaseTypeRef type);

    ClassDescriptorRef readConfig(BaseTypeRef type);

    boolean isRemovable(BaseTypeRef type);

    boolean isFavorite(TypeHead head);

    boolean isCollapsed(WrappedType type);

    void flushFrame(BaseTypeRef type);

    SlotKind toRecord(TypeSlot slot);

    boolean containsItem(ValueParam param);

    boolean isSealed(WrappedType type);

    SlotKind toEntry(ValueParam param);

    boolean isEnabled(BaseTypeRef type);

    Collection collectIds(TypeHead head);

    ValueParam resolveNode(ParamSource source);

    ValueParam getNodeAt(BaseTypeRef type, int index);

    boolean isEmpty(TypeRef type);

    boolean isVisible(BaseTypeRef type);

    ConcreteType resolveItem(BaseTypeRef type);

    TypeRef getUnderlying(TypeRef type);

    ConcreteType resolveFrame(BaseTypeRef type);

    ReloadAction getReloadAction(BaseTypeRef type);

    TypeDescriptor describeParam(ValueParam param);

    ConcreteType resolveEntry(BaseTypeRef type);
}
