/*
 * Recursively copies a list of exercise responses into a TreeNode hierarchy, one node per
 * response. Each node's level comes from the response type, which is first reset to its default. A
 * first-level entry with no children is demoted to level 2.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode

object TreeDataTransformer {
    /**
     * 根据接口返回的数组转换成相应层级的TreeNode
     */
    fun transformTreeData( root: TreeNode, dataList: ArrayList<ExerciseTreeListResponse>?) {
        // A null list adds nothing, which is also how recursion ends at leaves.
        dataList?.let {
            for (exerciseTreeListResponse in dataList) {

                val treeNode = TreeNode(exerciseTreeListResponse)
                // Resetting to the default type makes a repeated transform of the same objects
                // give the same levels.
                exerciseTreeListResponse.setType(exerciseTreeListResponse.defaultType())

                //如果类型为1级,没有子节点的改为2级别树形图
                if (exerciseTreeListResponse.type().toInt() == 1 &&
                        exerciseTreeListResponse.children().isNullOrEmpty()) {
                    exerciseTreeListResponse.setType("2")
                }

                // For example, type "1" with an empty children list ends up as level 2.
                treeNode.level = exerciseTreeListResponse.type().toInt()

                // Children are attached depth-first before this node joins its parent, so the tree
                // keeps the response order.
                transformTreeData(treeNode, exerciseTreeListResponse.children())

                root.addChild(treeNode)
            }
        }
    }
}
