/*
 * Stores a row's coefficients as a singly linked list threaded through three parallel arrays. id
 * holds a variable id (remove marks a freed slot -1), value holds its coefficient, and next holds
 * the following node's index, with head as the first node and -1 ending the list. put and
 * setCoefficient link each new node after the last node with a smaller id, so the list stays in
 * ascending id order. Positional reads walk from head, so reading every term by index costs
 * quadratic time. Every insert raises the variable's usageCount and calls addToRow, and every
 * unlink lowers usageCount.
 */
package app.solver;

import androidx.appcompat.app.c_2;

import java.util.Arrays;

import shared.WorkerGroup;

public final class SparseVariableRow implements RowVariables {
    public final LinearRow row;
    /**
     * Its items array is cast to SolverVariable[] and indexed by id to turn a stored id back into
     * a variable.
     */
    public final WorkerGroup variables;
    public int size = 0;
    /**
     * Index of the last slot handed out in fill order, or -1 before any. Once loop is set, it
     * names a candidate free slot instead.
     */
    public int tail = -1;
    public int head = -1;
    public int capacity = 8;
    /**
     * Set once tail reaches the array end; from then on, inserts try freed slots rather than the
     * next fresh one.
     */
    public boolean loop = false;
    public int[] id = new int[8];
    public float[] value = new float[8];
    public int[] next = new int[8];

    public SparseVariableRow(LinearRow row, WorkerGroup variables) {
        this.row = row;
        this.variables = variables;
    }

    /**
     * Substitutes constraint into this row. It takes the coefficient c on constraint.variable,
     * removes that term, and adds each of constraint's terms times c through put, so shared
     * variables combine and near-zero sums drop out. It returns c for the caller to scale the
     * constant. If the variable is absent, c is 0 and put ignores every term.
     */
    @Override
    public final float addConstraint(LinearRow constraint, boolean removeFromDefinition) {
        RowVariables rowVariables = constraint.variables;
        float coefficient = getCoefficient(constraint.variable);
        remove(constraint.variable, removeFromDefinition);
        int size = rowVariables.getSize();
        for (int i = 0; i < size; i++) {
            SolverVariable variable = rowVariables.getVariable(i);
            float coefficient2 = rowVariables.getCoefficient(variable);
            put(variable, coefficient2 * coefficient, removeFromDefinition);
        }
        return coefficient;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final boolean containsVariable(SolverVariable variable) {
        int i = this.head;
        int i2 = 0;
        if (i == -1) {
            return false;
        }
        while (i != -1 && i2 < this.size) {
            if (this.id[i] == variable.id) {
                return true;
            }
            i2++;
            i = this.next[i];
        }
        return false;
    }

    /**
     * Detaches each live variable from row, then empties the list with fill order restarting at
     * slot 0. Old id entries and usageCount values are not touched.
     */
    @Override
    public final void clear() {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.size) {
            SolverVariable[] solverVariableArr = (SolverVariable[]) this.variables.items;
            int i3 = this.id[i];
            SolverVariable solverVariable = solverVariableArr[i3];
            if (solverVariable != null) {
                solverVariable.removeFromRow(this.row);
            }
            i2++;
            i = this.next[i];
        }
        this.head = -1;
        this.tail = -1;
        this.loop = false;
        this.size = 0;
    }

    /**
     * Walks i links from head, so position i holds the i-th smallest id; returns null when i is
     * out of range.
     */
    @Override
    public final SolverVariable getVariable(int i) {
        int i2 = this.head;
        int i3 = 0;
        while (i2 != -1 && i3 < this.size) {
            if (i3 == i) {
                return ((SolverVariable[]) this.variables.items)[this.id[i2]];
            }
            i3++;
            i2 = this.next[i2];
        }
        return null;
    }

    @Override
    public final void negate() {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.size) {
            float[] fArr = this.value;
            fArr[i] = fArr[i] * (-1.0f);
            i2++;
            i = this.next[i];
        }
    }

    /**
     * Same walk as getVariable, but returns 0 for a position that is out of range.
     */
    @Override
    public final float getValueAt(int i) {
        int i2 = this.head;
        int i3 = 0;
        while (i2 != -1 && i3 < this.size) {
            if (i3 == i) {
                return this.value[i2];
            }
            i3++;
            i2 = this.next[i2];
        }
        return 0.0f;
    }

    /**
     * Unlinks the node by tracking its predecessor in i2 and marks the slot -1. In loop mode it
     * also points tail at that slot so the next insert reuses it. Returns the removed coefficient,
     * or 0 when the variable is absent, in which case no counts change.
     */
    @Override
    public final float remove(SolverVariable variable, boolean removeFromDefinition) {
        int i = this.head;
        if (i == -1) {
            return 0.0f;
        }
        int i2 = -1;
        int i3 = 0;
        while (i != -1 && i3 < this.size) {
            if (this.id[i] == variable.id) {
                if (i == this.head) {
                    this.head = this.next[i];
                } else {
                    int[] iArr = this.next;
                    iArr[i2] = iArr[i];
                }
                if (removeFromDefinition) {
                    variable.removeFromRow(this.row);
                }
                variable.usageCount--;
                this.size--;
                this.id[i] = -1;
                if (this.loop) {
                    this.tail = i;
                }
                return this.value[i];
            }
            int[] iArr2 = this.next;
            int i4 = iArr2[i];
            i3++;
            i2 = i;
            i = i4;
        }
        return 0.0f;
    }

    /**
     * Adds value to the existing coefficient instead of replacing it, unlike setCoefficient.
     * Values between -0.001 and 0.001 are ignored outright.
     */
    @Override
    public final void put(SolverVariable variable, float value, boolean removeFromDefinition) {
        if (value > (-0.001f) && value < 0.001f) {
            return;
        }
        int i2 = this.head;
        if (i2 == -1) {
            this.head = 0;
            this.value[0] = value;
            this.id[0] = variable.id;
            this.next[0] = -1;
            variable.usageCount++;
            variable.addToRow(this.row);
            this.size++;
            if (this.loop) {
                return;
            }
            int i3 = this.tail + 1;
            this.tail = i3;
            int[] iArr = this.id;
            if (i3 >= iArr.length) {
                this.loop = true;
                this.tail = iArr.length - 1;
                return;
            }
            return;
        }
        int i4 = 0;
        int i5 = -1;
        // During the search, i5 keeps the last node with a smaller id: the predecessor a new node
        // will follow, or -1 to insert at the head.
        while (i2 != -1 && i4 < this.size) {
            int i6 = this.id[i2];
            int i7 = variable.id;
            if (i6 == i7) {
                float[] fArr = this.value;
                float f = fArr[i2] + value;
                // A sum within ±0.001 snaps to zero and the node is unlinked. For example, 0.5
                // plus -0.4995 leaves 0.0005, so the term disappears.
                if (f > -0.001f && f < 0.001f) {
                    f = 0.0f;
                }
                fArr[i2] = f;
                if (f == 0.0f) {
                    if (i2 == this.head) {
                        this.head = this.next[i2];
                    } else {
                        int[] iArr2 = this.next;
                        iArr2[i5] = iArr2[i2];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(this.row);
                    }
                    if (this.loop) {
                        this.tail = i2;
                    }
                    variable.usageCount--;
                    this.size--;
                    return;
                }
                return;
            }
            if (i6 < i7) {
                i5 = i2;
            }
            i2 = this.next[i2];
            i4++;
        }
        // Slot choice starts with the next fresh slot, or in loop mode with tail if that slot is
        // free. An occupied tail forces the scan below for the first slot with id -1, which runs
        // only while size is below the array length.
        int i8 = this.tail + 1;
        if (this.loop) {
            int[] iArr3 = this.id;
            i8 = this.tail;
            if (iArr3[i8] != -1) {
                i8 = iArr3.length;
            }
        }
        if (i8 >= this.id.length && this.size < this.id.length) {
            int i9 = 0;
            while (true) {
                int[] iArr4 = this.id;
                if (i9 >= iArr4.length) {
                    break;
                }
                if (iArr4[i9] == -1) {
                    i8 = i9;
                    break;
                }
                i9++;
            }
        }
        int[] iArr5 = this.id;
        // With no free slot, capacity doubles, all three arrays are copied and the node takes the
        // first new slot. With 8 live nodes in 8 slots, i8 is 8, the arrays grow to 16 and tail
        // ends at 8.
        if (i8 >= iArr5.length) {
            i8 = iArr5.length;
            int i10 = this.capacity * 2;
            this.capacity = i10;
            this.loop = false;
            this.tail = i8 - 1;
            this.value = Arrays.copyOf(this.value, i10);
            this.id = Arrays.copyOf(this.id, this.capacity);
            this.next = Arrays.copyOf(this.next, this.capacity);
        }
        this.id[i8] = variable.id;
        this.value[i8] = value;
        if (i5 != -1) {
            int[] iArr6 = this.next;
            iArr6[i8] = iArr6[i5];
            iArr6[i5] = i8;
        } else {
            this.next[i8] = this.head;
            this.head = i8;
        }
        variable.usageCount++;
        variable.addToRow(this.row);
        this.size++;
        // Fill order advances only before wrap-around. Reaching the end pins tail at the last
        // index and switches to loop mode.
        if (!this.loop) {
            this.tail++;
        }
        if (this.tail >= this.id.length) {
            this.loop = true;
            this.tail = this.id.length - 1;
        }
    }

    @Override
    public final float getCoefficient(SolverVariable variable) {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.size) {
            if (this.id[i] == variable.id) {
                return this.value[i];
            }
            i2++;
            i = this.next[i];
        }
        return 0.0f;
    }

    /**
     * Overwrites the coefficient, or inserts a node the same way put does. Exactly 0 removes the
     * term and calls removeFromRow, while tiny nonzero values are stored because no ±0.001
     * threshold applies here.
     */
    @Override
    public final void setCoefficient(SolverVariable variable, float f) {
        if (f == 0.0f) {
            remove(variable, true);
            return;
        }
        int i2 = this.head;
        if (i2 == -1) {
            this.head = 0;
            this.value[0] = f;
            this.id[0] = variable.id;
            this.next[0] = -1;
            variable.usageCount++;
            variable.addToRow(this.row);
            this.size++;
            if (this.loop) {
                return;
            }
            int i3 = this.tail + 1;
            this.tail = i3;
            int[] iArr = this.id;
            if (i3 >= iArr.length) {
                this.loop = true;
                this.tail = iArr.length - 1;
                return;
            }
            return;
        }
        int i4 = 0;
        int i5 = -1;
        while (i2 != -1 && i4 < this.size) {
            int i6 = this.id[i2];
            int i7 = variable.id;
            if (i6 == i7) {
                this.value[i2] = f;
                return;
            } else {
                if (i6 < i7) {
                    i5 = i2;
                }
                i2 = this.next[i2];
                i4++;
            }
        }
        int i8 = this.tail + 1;
        if (this.loop) {
            int[] iArr2 = this.id;
            i8 = this.tail;
            if (iArr2[i8] != -1) {
                i8 = iArr2.length;
            }
        }
        if (i8 >= this.id.length && this.size < this.id.length) {
            int i9 = 0;
            while (true) {
                int[] iArr3 = this.id;
                if (i9 >= iArr3.length) {
                    break;
                }
                if (iArr3[i9] == -1) {
                    i8 = i9;
                    break;
                }
                i9++;
            }
        }
        int[] iArr4 = this.id;
        if (i8 >= iArr4.length) {
            i8 = iArr4.length;
            int i10 = this.capacity * 2;
            this.capacity = i10;
            this.loop = false;
            this.tail = i8 - 1;
            this.value = Arrays.copyOf(this.value, i10);
            this.id = Arrays.copyOf(this.id, this.capacity);
            this.next = Arrays.copyOf(this.next, this.capacity);
        }
        this.id[i8] = variable.id;
        this.value[i8] = f;
        if (i5 != -1) {
            int[] iArr5 = this.next;
            iArr5[i8] = iArr5[i5];
            iArr5[i5] = i8;
        } else {
            this.next[i8] = this.head;
            this.head = i8;
        }
        variable.usageCount++;
        variable.addToRow(this.row);
        this.size++;
        if (!this.loop) {
            this.tail++;
        }
        // Unlike put, a full array also switches to loop mode here, so the next insert checks tail
        // for reuse before growing.
        if (this.size >= this.id.length) {
            this.loop = true;
        }
        if (this.tail >= this.id.length) {
            this.loop = true;
            this.tail = this.id.length - 1;
        }
    }

    /**
     * Divides each live coefficient in place; LinearRow.pivot uses this to normalize the row. A
     * zero divisor is not checked, so float rules give infinities or NaN.
     */
    @Override
    public final void divideAll(float f) {
        int i = this.head;
        int i2 = 0;
        while (i != -1 && i2 < this.size) {
            float[] fArr = this.value;
            fArr[i] = fArr[i] / f;
            i2++;
            i = this.next[i];
        }
    }

    @Override
    public final String toString() {
        int i = this.head;
        String str = "";
        int i2 = 0;
        while (i != -1 && i2 < this.size) {
            StringBuilder q = c_2.q(c_2.j(str, " -> "));
            q.append(this.value[i]);
            q.append(" : ");
            StringBuilder q2 = c_2.q(q.toString());
            q2.append(((SolverVariable[]) this.variables.items)[this.id[i]]);
            str = q2.toString();
            i2++;
            i = this.next[i];
        }
        return str;
    }
}
