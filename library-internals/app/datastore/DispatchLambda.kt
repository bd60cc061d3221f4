/*
 * Bundles many unrelated zero-argument computations into one lambda. The kind given at
 * construction picks a branch in invoke, and target is cast to whatever type that branch expects,
 * so a wrong pairing fails with ClassCastException. The branches cover registering a store's file
 * path, a one-shot factory value, content-aware map hashing, iterators, tag arrays and a
 * reflective copy of option fields.
 */
package app.datastore

import ab.s1_2
import androidx.lifecycle.g1_2
import be.u0_2
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Calendar

class DispatchLambda(target: Any?, kind: Int) : kotlin.jvm.internal.Lambda<Any?>(0), () -> Any? {
    val kind = kind
    val target = target

    override operator fun invoke(): Any? {
        when (kind) {
            0 -> {
                val factory = (target as x0.k0_2<*>).a
                val invoked = factory.invoke() as File
                val canonicalAbsolutePath: String = invoked.absolutePath
                // The check and the add both happen under the shared lock k, so two stores created
                // at once for the same file cannot both pass contains; the second gets
                // IllegalStateException. This branch only adds paths, never removes them.
                val lock = x0.k0_2.k


                synchronized(lock) {
                    val activeFiles = x0.k0_2.j;
                    if(!activeFiles.contains(canonicalAbsolutePath)) {
                        activeFiles.add(canonicalAbsolutePath)
                        return invoked
                    }else{
                        throw IllegalStateException("There are multiple DataStores active for the same file: $invoked. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).")
                    }
                }
            }
            1 -> {
                return r6.b_2.c0(target as g1_2)
            }
            2 -> {
                val ad = target as x0.h_2
                return l8.p_2(ad)
            }
            3 -> {
                androidx.appcompat.app.c_2.w(target)
                androidx.appcompat.app.c_2.w(target)
                throw NullPointerException()
            }
            4 -> {
                return (((target as uc.a_2).get() as oc.d_2) as oc.n_2).a
            }
            5 -> {
                return pa.b_2(pa.a_2.c(target as pa.a_2))
            }
            6 -> {
                (target as ra.g_2).c()
                return Unit
            }
            7 -> {
                val target = target as xa.i_2
                return "${target.a}#${target.b}#${target.c}"
            }
            8 -> {
                return (target as s1_2).v
            }
            20 -> {
                // The result is the sum over entries of (key hash * 127) xor value hash, with
                // primitive and object arrays hashed by content rather than identity. Equal
                // contents therefore give equal results in any entry order. For key hash 2 and
                // value hash 5, an entry contributes 254 xor 5 = 251. The sum wraps on Int
                // overflow.
                return (target as Map<String, Any>).entries.sumBy {
                    val value = it.value
                    val hash = when(value) {
                        is BooleanArray -> Arrays.hashCode(value)
                        is CharArray -> Arrays.hashCode(value)
                        is ByteArray -> Arrays.hashCode(value)
                        is ShortArray -> Arrays.hashCode(value)
                        is IntArray -> Arrays.hashCode(value)
                        is FloatArray -> Arrays.hashCode(value)
                        is LongArray -> Arrays.hashCode(value)
                        is DoubleArray -> Arrays.hashCode(value)
                        is Array<*> -> Arrays.hashCode(value)
                        else -> value.hashCode()

                    }

                    return@sumBy it.key.hashCode() * 127 xor hash
                };
            }
            9 -> {
                val value = target as db.u_2
                return cg.v.d0(value);
            }
            10 -> {
                val calendar: Calendar = Calendar.getInstance(pb.b_2.f)
                calendar.setTimeInMillis((target as pb.b_2).b)
                return calendar
            }
            11 -> {
                val target = target as oc.m_2
                val aic = target.a
                // When aic.a is set, the database from aic.c.l() is used without locking.
                // Otherwise the writable database is opened and passed to aic.a while holding
                // aic.d, so those calls run one at a time.
                if(aic.a) {
                    return aic.a(aic.c.l())
                }

                var result: qc.b_2;

                synchronized(aic.d) {
                    val receiver = aic.b.writableDatabase
                    result = aic.a(receiver)
                }

                return result;
            }
            12 -> {
                // If MD5 is unavailable, the failure is wrapped in IllegalStateException and
                // reported to the kc.d_2 held by target.b, and the branch returns null instead of
                // throwing.
                try {
                    return MessageDigest.getInstance("MD5");
                }catch(e: NoSuchAlgorithmException) {
                    ((target as y2.l_2).b as kc.d_2).b(IllegalStateException("Storage cannot work with templates!", e));
                }

                return null
            }
            13,14 -> {
                // Kinds 13 and 14 share one branch: 13 expects an array and 14 any Iterable.
                val iterator: Iterator<*> = when(kind) {
                    13 -> {
                        (target as Array<*>).iterator()
                    }
                    else -> {
                        (target as Iterable<*>).iterator()
                    }
                }

                return iterator;
            }
            15 -> {
                return vd.s1_2.a(((target as vd.f0_2).h()))
            }
            16 -> {
                return vd.i0_2(target as vd.j0_2)
            }
            17 -> {
                return vd.k0_2(target as vd.l0_2)
            }
            18 -> {
                return vd.m0_2(target as vd.n0_2);
            }
            19 -> {
                val upperBounds = (target as vd.q1_2).b.upperBounds
                val ktypeProjections = ArrayList<vd.p1_2>(zc.k_2.z0(upperBounds, 10))
                // Each upper bound becomes a vd.p1_2 with a null second argument, keeping the
                // order of the bounds.
                for (type in upperBounds) {
                    ktypeProjections.add(vd.p1_2(type, null))
                }

                return ktypeProjections;
            }
            21 -> {
                return ((target as be.d0_2).j0(yd.s_2.i) as ee.a0_2).h;
            }
            22 -> {
                val target = target as ae.j_2;

                val jvmBuiltIns = target.f;
                // f acts as a one-shot factory: it is cleared after the first successful call, so
                // a second call reaches the AssertionError.
                if(jvmBuiltIns != null) {
                    val result = jvmBuiltIns.invoke() as ae.h_2;
                    target.f = null;
                    return result
                }

                throw(AssertionError("JvmBuiltins instance has not been initialized properly"))
            }
            23 -> {
                val scope = target as u0_2
                return scope.b.invoke(scope.c) as jf.m_2
            }
            24 -> {
                val target = target as ce.j_2
                val reflectJavaClass = target.a;
                val fqName = target.b;
                return reflectJavaClass.j(fqName).k();
            }
            25 -> {
                val props = target as je.b0_2
                
                // Tags start with props.a.b, then an optional under-migration entry, then one
                // @name:state entry per pair in props.c; for example, name x with state b of y
                // yields @x:y.
                val tags = ad.b_2();
                tags.add(props.a.b);

                val underKotlinVersion = props.b;
                if(underKotlinVersion != null) {
                    tags.add("under-migration:" + underKotlinVersion.b);
                }
                
                for((name, state) in props.c) {
                    tags.add((("@" + name) + ":") + state.b)
                }
                
                return g7.c1_2.j(tags).toTypedArray()
            }
            26 -> {
                val target = target as ke.j_2;
                
                val descriptor = target.d;
                
                // A map is returned only when the descriptor is a qe.k_2 and the lookup in
                // ke.e_2.b finds an entry for its name; every other case falls back to zc.r_2.b.
                val annotationConstructorCallerWith = (descriptor as? qe.k_2)?.let { 
                    val reflection = ke.e_2.b.get(ze.f_2.e((it as he.v).b.name).b()) as ce.m_2?;
                    
                    reflection?.let { reflection ->
                        mapOf(ke.c_2.c to ef.h_2(ze.b_2.k(yd.r_2.v), ze.f_2.e(reflection.name)))
                    }
                };
                
                return annotationConstructorCallerWith ?: zc.r_2.b
            }
            27 -> {

                val target = target as ke.k_2;
                
                val descriptor = target.d;
                // Only qe.e_2 and qe.k_2 descriptors yield an fqName; any other descriptor leads
                // to the zc.r_2.b fallback.
                val fqName = when (descriptor) {
                    is qe.e_2 -> ke.e_2.a((descriptor as he.h_2).a())
                    is qe.k_2 -> ke.e_2.a(g7.c1_2.E(descriptor))
                    else -> null
                }
                val andAnnotation = fqName?.let {
                    mapOf(ke.c_2.b to it)
                }

                return andAnnotation ?: zc.r_2.b
            }
            28 -> {
                val target = target as ne.d_2;
                val getAnnotations = target.c.j;
                val t = k4.b_2.T(getAnnotations, ne.q_2.n[0]) as Map<*, *>
                val values = t.values;
                val list = ArrayList<of.q_2>()

                // Values for which the visitor returns null are dropped, so the resulting array
                // can be shorter than the annotation map.
                for (e in values) {
                    val visiteds = (target.b.a as me.a_2).d;
                    val b = visiteds.a(target.c, e as se.c0_2)
                    if (b != null) {
                        (list).add(b)
                    }
                }

                val z = (e7.g_2.B0(list).toTypedArray<jf.m_2>())
                return z;
            }
            else -> {
                val ktype = target as bf.k_2
                val ktypeparams = ktype.a;

                val typeclass = bf.q_2();
                val props = bf.q_2::class.java.declaredFields

                // every instance field holding a delegated option is copied into the new options object
                for(props in props) {
                    val flags = props.modifiers

                    // Bit 8 of the modifiers is java.lang.reflect.Modifier.STATIC, so static
                    // fields are skipped; setAccessible lets private fields be read and written.
                    if((flags and 8) == 0) {
                        props.setAccessible(true)

                        val setvals = props.get(ktypeparams);
                        val setter = setvals as? od.a_2<*>
                        if(setter != null) {
                            val st = props.name;
                            ag.l_2.L1(st, "is", false);

                            val classname = bf.q_2::class

                            val z = props.name

                            // The getter name is get plus the field name with its first letter
                            // upper-cased; for example, field foo gives getFoo. It is paired with
                            // the class and field name in the property reference passed to
                            // getValue.
                            var addable: String = props.name;
                            if(addable.isNotEmpty()) {
                               addable = addable[0].uppercaseChar() + addable.substring(1); 
                            }

                            var text1 = "get" + addable;

                            val k = kotlin.jvm.internal.z_2(classname, z, text1);
                            val value = setter.getValue(ktypeparams, k)
                            // The value read from the source object through the field's holder is
                            // wrapped in bf.o_2 together with the new object, and stored into the
                            // same field of the new object.
                            val w = bf.o_2(value, typeclass)
                            props.set(typeclass, w)
                        }
                    }
                }

                // After copying, the collection from n() is combined by Y0 with yd.r_2.p and
                // yd.r_2.q and stored back through o. Then a is set before the new object is
                // wrapped in bf.k_2.
                val romdeck = typeclass.n();
                val identities = g7.c1_2.F(yd.r_2.p, yd.r_2.q);
                val all = zc.k_2.Y0(romdeck, identities)
                typeclass.o(all);
                typeclass.a = true;

                return bf.k_2(typeclass);
            }
        }
    }
}
